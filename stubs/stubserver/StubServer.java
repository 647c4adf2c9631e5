// Stand-in for the app's API servers (every https://*.example:8080/api/... and :8088/APP/... URL):
// a small HTTPS server on the JDK's com.sun.net.httpserver, state in memory, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes by path only, so every host of the app reaches the same API. Answers are computed from
 * the request and the state: accounts, SMS codes, cards, work history, messages, recommendations
 * and applications all come from the app's own requests. Codes sent and push tokens are also kept
 * in system properties, so a test reads them whichever class loader started the server.
 */
public class StubServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final String[] EDUCATION = {"初中", "高中", "中专/技校", "大专", "本科", "其他"};
    private static final String[] STATES = {"离职，随时上岗", "在职，想换工作", "在职，月内到岗"};
    private static boolean started;
    private static Seed seed;
    private static final Map<String, Acc> accounts = new LinkedHashMap<>();
    private static final List<Rec> recs = new ArrayList<>();
    private static final List<Msg> msgs = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static int seq = 1000;
    private static String base;
    private static byte[] apk;
    private final int port;

    private StubServer(int port) {
        this.port = port;
    }

    /** Starts the server on 127.0.0.1:8080 and :8088 once; a port already bound in this JVM is left as it is. */
    public static synchronized void start() {
        if (started)
            return;
        started = true;
        try {
            File dir = new File(System.getProperty("user.dir"), "stubs/stubserver");
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")), StandardCharsets.UTF_8)) {
                seed = GSON.fromJson(in, Seed.class);
            }
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS", "SUN");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            // The update package served as dgw.apk is only a zip holding readme.txt, not an
            // installable Android package.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("readme.txt"));
                z.write("stand-in update package".getBytes(StandardCharsets.UTF_8));
            }
            apk = zip.toByteArray();
            for (int port : new int[]{8080, 8088}) {
                HttpsServer server;
                try {
                    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                } catch (BindException e) {
                    continue;
                }
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", new StubServer(port));
                server.setExecutor(pool);
                // The dispatcher thread takes the daemon flag of the thread that starts it.
                Thread t = new Thread(server::start);
                t.setDaemon(true);
                t.start();
                t.join();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** The last SMS code made for the phone and not used yet, or null. */
    public static String lastCode(String phone) {
        return System.getProperty("stubserver.code." + phone);
    }

    /** The push token the account sent to updateToken, or null. */
    public static String pushToken(String uid) {
        return System.getProperty("stubserver.token." + uid);
    }

    /** The version update.xml announces (the seed's until set). */
    public static void setLatestVersion(String version) {
        System.setProperty("stubserver.version", version);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            Map<String, String> p = new HashMap<String, String>() {
                @Override
                public String get(Object key) {
                    String v = super.get(key);
                    return v == null ? "" : v.trim();
                }
            };
            List<Up> ups = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/"))
                multipart(body, type, p, ups);
            else
                form(new String(body, StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (StubServer.class) {
                base = "https://" + (host != null ? host : "www.app-server.example:" + port) + "/";
                for (Up up : ups) {
                    up.url = "upload/" + (++seq) + up.name.replaceAll("^.*?(\\.\\w+)?$", "$1");
                    uploads.put(up.url.substring(7), up.data);
                }
                out = route(ex.getRequestURI().getPath(), ex.getRequestMethod(), p, ups);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, "服务器错误", null);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private Out route(String path, String method, Map<String, String> p, List<Up> ups) throws IOException {
        if (path.startsWith("/APP/") && port == 8088) {
            if (path.equals("/APP/dgw.apk"))
                return new Out("application/vnd.android.package-archive", apk);
            if (path.equals("/APP/update.xml")) {
                String v = System.getProperty("stubserver.version", seed.version);
                return new Out("text/xml;charset=utf-8", ("<update><number>" + v + "</number><url>" + base + "APP/dgw.apk</url><name>dgw.apk</name>"
                        + "<msg>新版本 " + v + " 已发布，修复了已知问题。</msg><size>" + apk.length + "</size><update>0</update></update>").getBytes(StandardCharsets.UTF_8));
            }
        }
        if (path.startsWith("/img/") && path.matches("/img/\\w+\\.png")) {
            File f = new File(System.getProperty("user.dir"), "stubs/stubserver" + path);
            if (f.isFile())
                return new Out("image/png", Files.readAllBytes(f.toPath()));
        }
        if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8)))
            return new Out(path.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(path.substring(8)));
        if (!path.startsWith("/api/"))
            return notFound();
        String api = path.substring(5);
        if (api.startsWith("user/resumePreview/"))
            return resume(accounts.get(api.substring(19)));
        if (api.startsWith("share/")) {
            Acc r = byCode(api.substring(6));
            return r == null ? notFound() : html("好友邀请", "<p>好友" + esc(r.username) + "邀请您一起找工作。</p><p>下载App注册时填写邀请码 <b>"
                    + esc(r.recommendcode) + "</b>，好友将获得推荐奖励。</p>");
        }
        Acc u = accounts.get(p.get("uid"));
        switch (api) {
            case "user/getCode": {
                String phone = p.get("phone");
                if (!phone.matches("1\\d{10}"))
                    return json(300, "手机号码格式错误", null);
                String code = String.format("%06d", RND.nextInt(1000000));
                // No SMS goes out in this stub, unlike a real code service: the six-digit code is
                // only printed and kept in a system property, which lastCode reads and codeOk
                // checks.
                System.setProperty("stubserver.code." + phone, code);
                System.out.println("[stubserver] SMS code for " + phone + ": " + code);
                return json(200, "验证码已发送", null);
            }
            case "user/register": {
                String tel = p.get("telephone");
                if (!codeOk(tel, p.get("code")))
                    return json(300, "验证码错误", null);
                if (byPhone(tel) != null)
                    return json(300, "该手机号已注册", null);
                if (p.get("username").isEmpty() || p.get("loginpassword").isEmpty())
                    return json(300, "姓名和密码不能为空", null);
                Acc ref = byCode(p.get("recommendcode"));
                if (!p.get("recommendcode").isEmpty() && ref == null)
                    return json(300, "邀请码无效", null);
                System.clearProperty("stubserver.code." + tel);
                Acc n = new Acc();
                n.id = String.valueOf(++seq);
                n.username = p.get("username");
                n.telephone = tel;
                n.password = p.get("loginpassword");
                n.recommendcode = "R" + n.id;
                n.createtime = now();
                accounts.put(n.id, n);
                if (ref != null && recOf(ref, tel) == null)
                    recs.add(new Rec(ref.id, n.username, tel));
                msg(n, "0", "欢迎注册！完善简历后即可投递心仪的岗位。");
                return json(200, "注册成功，请登录", null);
            }
            case "user/siginInByPassword":
            case "user/siginInByCode": {
                String tel = p.get("telephone");
                boolean byCode = api.endsWith("Code");
                if (byCode && !codeOk(tel, p.get("code")))
                    return json(300, "验证码错误", null);
                Acc acc = byPhone(tel);
                if (acc == null)
                    return json(300, "该手机号未注册", null);
                if (!byCode && !acc.password.equals(p.get("loginpassword")))
                    return json(300, "密码错误", null);
                if (byCode)
                    System.clearProperty("stubserver.code." + tel);
                return json(200, "登录成功", person(acc));
            }
            case "user/forgetPassword": {
                String tel = p.get("telephone");
                Acc acc = byPhone(tel);
                if (!codeOk(tel, p.get("code")))
                    return json(300, "验证码错误", null);
                if (acc == null)
                    return json(300, "该手机号未注册", null);
                if (p.get("newPassword").isEmpty())
                    return json(300, "密码不能为空", null);
                System.clearProperty("stubserver.code." + tel);
                acc.password = p.get("newPassword");
                msg(acc, "0", "您的登录密码已重置。");
                return json(200, "密码重置成功", null);
            }
            case "basic/jobList":
                return json(200, "成功", options(seed.kinds));
            case "basic/salaryRangeList":
                return json(200, "成功", options(seed.salaryRanges));
            case "basic/citySwitch":
                return json(200, "成功", options(seed.areas));
            case "basic/welfareAndSalary":
                return json(200, "成功", map("welfareList", options(seed.welfare), "salaryRangeList", options(seed.salaryRanges)));
            case "basic/advertList": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> b : seed.banners)
                    l.add(map("adId", b.get("adId"), "title", b.get("title"), "image", base + b.get("image"), "link", ""));
                return json(200, "成功", l);
            }
            case "basic/ruleInformationList": {
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, String> e : seed.rules.entrySet())
                    l.add(map("ruleType", e.getKey(), "ruleIntroduction", e.getValue()));
                return json(200, "成功", l);
            }
            case "basic/privacyClause":
                return html("用户协议和隐私条款", "<p>欢迎使用本应用。我们仅在为您提供找工作服务所必需的范围内收集信息：</p><ol>"
                        + "<li>注册与登录：手机号、姓名、密码，用于识别您的账号；</li>"
                        + "<li>简历与报名：求职意向、工作经历，仅提供给您报名的企业和您的经纪人；</li>"
                        + "<li>身份认证与银行卡：身份证和银行卡信息，仅用于核实身份和发放赏金；</li>"
                        + "<li>通讯录：仅在您主动导入推荐好友时读取，不会上传未选择的联系人。</li></ol>"
                        + "<p>我们不会向第三方出售您的个人信息。您可以随时在“我”中查看和修改资料，或联系客服注销账号。</p>");
            case "basic/questionnaire": {
                Acc q = accounts.get(p.get("uid"));
                if ("POST".equals(method) && q != null) {
                    q.notes.add("问卷：" + p.get("q1") + "/" + p.get("q2"));
                    return html("调查问卷", "<p>感谢您的参与！</p>");
                }
                return html("调查问卷", "<form method='post'><input type='hidden' name='uid' value='" + esc(p.get("uid")) + "'>"
                        + "<p>1. 您最看重岗位的哪一点？</p><label><input type='radio' name='q1' value='薪资'>薪资</label> "
                        + "<label><input type='radio' name='q1' value='食宿'>食宿</label> <label><input type='radio' name='q1' value='离家近'>离家近</label>"
                        + "<p>2. 您对经纪人的服务满意吗？</p><label><input type='radio' name='q2' value='满意'>满意</label> "
                        + "<label><input type='radio' name='q2' value='一般'>一般</label> <label><input type='radio' name='q2' value='不满意'>不满意</label>"
                        + "<p><button type='submit'>提交</button></p></form>");
            }
            case "job/list":
                return jobList(p);
            case "jobHot/list": {
                List<Object> l = new ArrayList<>();
                for (Opt o : seed.hot)
                    l.add(map("id", o.id, "jobName", o.name, "salaryRange", o.salaryRange));
                return json(200, "成功", l);
            }
            case "cmopanyJob/detail": {
                Job j = job(p.get("cmopanyjobid"));
                if (j == null)
                    return json(300, "岗位不存在", null);
                j.clicks++;
                Co c = co(j);
                Map<String, Object> company = map("companysize", c.size, "companyname", c.name, "hiredate", "",
                        "factoryimagewhole", urls(c.factory), "canteenimagewhole", urls(c.canteen), "dormitoryimagewhole", urls(c.dormitory),
                        "entertainmentimagewhole", urls(c.fun), "instruction", c.intro, "address", c.address, "location", c.lng + "," + c.lat,
                        "famousFactoryFlag", c.famous, "hotJobFlag", j.hot.isEmpty() ? "0" : "1");
                Map<String, Object> companyJob = map("convertlabel", j.labels, "jobname", j.name, "salary", salary(j), "agelimit", j.age,
                        "pictureURL", base + "img/job.png", "salarydetail", salary(j), "weeksalary", Math.round(j.min * 12 / 52.0) + "元",
                        "hoursalary", Math.round(j.min / 21.75 / 8) + "元/小时", "salarystructure", c.struct, "convertwelfare", j.welfare,
                        "eating", c.eat, "dormitory", c.dorm, "jobintroduction", j.intro, "worktime", j.time, "requirements", j.req);
                return json(200, "成功", map("sendflag", u != null && applied(u, j.id) != null ? 1 : 0, "company", company, "companyJob", companyJob));
            }
        }
        if (u == null)
            return json(401, "请先登录", null);
        return user(api, u, p, ups);
    }

    /** Endpoints of the logged-in user, whose id comes as uid. */
    private Out user(String api, Acc u, Map<String, String> p, List<Up> ups) {
        switch (api) {
            case "user/getUserInfo":
                return json(200, "成功", person(u));
            case "user/changePhone": {
                String oldPhone = p.get("oldPhone"), newPhone = p.get("newPhone");
                if (!oldPhone.equals(u.telephone))
                    return json(300, "原手机号不正确", null);
                if (!codeOk(oldPhone, p.get("oldCode")))
                    return json(300, "原手机号验证码错误", null);
                if (!newPhone.matches("1\\d{10}") || byPhone(newPhone) != null)
                    return json(300, "新手机号格式错误或已被注册", null);
                if (!codeOk(newPhone, p.get("newCode")))
                    return json(300, "新手机号验证码错误", null);
                System.clearProperty("stubserver.code." + oldPhone);
                System.clearProperty("stubserver.code." + newPhone);
                u.telephone = newPhone;
                msg(u, "0", "您的手机号已更换为" + newPhone + "。");
                return json(200, "手机号更换成功", null);
            }
            case "user/changePassword":
                if (!u.password.equals(p.get("oldPassword")))
                    return json(300, "原密码错误", null);
                if (p.get("newPassword").isEmpty())
                    return json(300, "新密码不能为空", null);
                u.password = p.get("newPassword");
                return json(200, "密码修改成功", null);
            case "user/uploadUserInfo": {
                if (p.get("username").isEmpty())
                    return json(300, "姓名不能为空", null);
                String birthday = p.get("birthdayStr");
                if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}"))
                    return json(300, "出生日期格式错误", null);
                u.username = p.get("username");
                u.sex = "1".equals(p.get("sex")) ? "男" : "2".equals(p.get("sex")) ? "女" : u.sex;
                u.birthday = birthday.isEmpty() ? "" : birthday + " 00:00:00";
                if (p.get("education").matches("[1-6]"))
                    u.educationName = EDUCATION[Integer.parseInt(p.get("education")) - 1];
                u.workinglife = p.get("workinglife");
                Up head = file(ups, "headImg");
                if (head != null)
                    u.iconUrl = head.url;
                return json(200, "保存成功", null);
            }
            case "user/uploadResume": {
                u.expectposition = p.get("expectposition");
                u.expectpositionName = names(seed.kinds, u.expectposition);
                u.expectsalary = u.expectsalaryName = p.get("expectsalary");
                u.areaId = p.get("jobwantedarea");
                u.area = names(seed.areas, u.areaId);
                u.jobwantedstateName = p.get("jobwantedstate").matches("[1-3]") ? STATES[Integer.parseInt(p.get("jobwantedstate")) - 1] : "";
                u.maritalstatus = p.get("maritalstatus");
                u.nation = p.get("nation");
                u.nativeplace = p.get("nativeplace");
                return json(200, "简历提交成功", null);
            }
            case "user/addWorkHistory":
            case "user/updateWorkHistory": {
                Work w = api.startsWith("user/add") ? new Work() : work(u, p.get("id"));
                if (w == null)
                    return json(300, "工作经历不存在", null);
                if (p.get("companyname").isEmpty() || p.get("jobname").isEmpty() || p.get("startdate").isEmpty())
                    return json(300, "请填写完整的工作经历", null);
                if (!p.get("enddate").isEmpty() && p.get("enddate").compareTo(p.get("startdate")) < 0)
                    return json(300, "结束时间不能早于开始时间", null);
                w.startdate = p.get("startdate");
                w.enddate = p.get("enddate");
                w.companyname = p.get("companyname");
                w.jobname = p.get("jobname");
                if (w.id == null) {
                    w.id = String.valueOf(++seq);
                    u.workhistoryList.add(w);
                    return json(200, "添加成功", w.id);
                }
                return json(200, "修改成功", null);
            }
            case "user/deleteWorkHistory": {
                Work w = work(u, p.get("id"));
                if (w == null)
                    return json(300, "工作经历不存在", null);
                u.workhistoryList.remove(w);
                return json(200, "删除成功", null);
            }
            case "user/idCardStatus":
                return json(200, "成功", u.idcard == null ? map("auth", "0") : map("auth", "1", "result", u.idcard));
            // Both recognition endpoints always answer 300 in this stub, whatever image arrives,
            // so the caller has to fill in the card fields by hand.
            case "user/analysisIdCard":
                return json(300, "未能识别身份证，请手动填写", null);
            case "user/analysisBankCard":
                return json(300, "未能识别银行卡，请手动填写", null);
            case "user/uploadIdCard": {
                String name = p.get("name"), number = p.get("number").toUpperCase();
                if (name.isEmpty() || number.isEmpty())
                    return json(300, "请填写姓名和身份证号", null);
                if (file(ups, "imagefront") == null || file(ups, "imageback") == null)
                    return json(300, "请上传身份证正反面照片", null);
                boolean ok = idOk(number);
                u.idcard = map("checkresult", ok ? "1" : "2", "idcardname", name, "idcardnumber", number);
                u.idCard = ok ? number : "";
                msg(u, "0", ok ? "您的身份认证已通过。" : "身份认证未通过：身份证号码校验失败，请重新提交。");
                return json(200, "提交成功", null);
            }
            case "user/getRecommendJobs": {
                List<String> kinds = Arrays.asList(u.expectposition.split(",")), areas = Arrays.asList(u.areaId.split(","));
                List<Object> l = new ArrayList<>();
                for (Job j : seed.jobs)
                    if ((kinds.contains(j.kind) || areas.contains(j.area)) && applied(u, j.id) == null)
                        l.add(map("jobid", j.id, "jobname", j.name, "labelname", co(j).name + " " + j.labels.replace(',', ' '),
                                "salary", salary(j), "phone", seed.broker.get("telephone")));
                return json(200, "成功", l);
            }
            case "cmopanyStaff/sendResume": {
                Job j = job(p.get("companyjobid"));
                if (j == null)
                    return json(300, "岗位不存在", null);
                if (applied(u, j.id) != null)
                    return json(300, "您已投递过该岗位", null);
                u.applied.add(new String[]{j.id, now()});
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, 1);
                msg(u, "1", "您已报名" + co(j).name + "的" + j.name + "，请于" + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 9:00到"
                        + co(j).address + "面试，经纪人" + seed.broker.get("username") + "（" + seed.broker.get("telephone") + "）会与您联系。");
                return json(200, "投递成功", null);
            }
            case "user/jobInfo": {
                List<Object> l = new ArrayList<>();
                for (String[] ap : u.applied)
                    l.add(map("companyname", co(job(ap[0])).name + " " + job(ap[0]).name, "hiredate", ap[1].substring(0, 10)));
                return json(200, "成功", l);
            }
            case "user/getMyBroker": {
                Map<String, Object> b = new LinkedHashMap<String, Object>(seed.broker);
                b.put("icon", base + b.get("icon"));
                b.put("applyflag", u.applyflag);
                return json(200, "成功", b);
            }
            case "user/applyChangeBroker":
                if (p.get("applyreason").isEmpty())
                    return json(300, "请输入理由", null);
                if ("1".equals(u.applyflag))
                    return json(300, "您已提交过更换申请，请耐心等待", null);
                u.applyflag = "1";
                u.notes.add("更换经纪人：" + p.get("applyreason"));
                msg(u, "0", "您的更换经纪人申请已提交，理由：" + p.get("applyreason"));
                return json(200, "申请已提交", null);
            case "user/querySalary": {
                if (u.idcard == null)
                    return json(300, "请先完成身份认证", null);
                if (!p.get("idcard").equalsIgnoreCase(String.valueOf(u.idcard.get("idcardnumber"))))
                    return json(300, "身份证号码与账号不符", null);
                if (!u.password.equals(p.get("password")))
                    return json(300, "密码错误", null);
                List<Object> l = new ArrayList<>();
                Calendar now = Calendar.getInstance();
                for (String[] ap : u.applied) {
                    Calendar c = Calendar.getInstance();
                    c.set(Integer.parseInt(ap[1].substring(0, 4)), Integer.parseInt(ap[1].substring(5, 7)) - 1, 1);
                    // Pay rows here are not real payroll records: each application yields one row
                    // per month from its month up to the current one, at most 12, each at the
                    // job's minimum pay; an application in month 3 when the current month is 5
                    // gives rows for months 3, 4 and 5.
                    for (int i = 0; i < 12 && !c.after(now); i++, c.add(Calendar.MONTH, 1))
                        l.add(map("year", "" + c.get(Calendar.YEAR), "month", "" + (c.get(Calendar.MONTH) + 1), "salary", "" + job(ap[0]).min));
                }
                return json(200, "成功", l);
            }
            case "user/leaveMessage":
                if (p.get("message").isEmpty())
                    return json(300, "请输入留言内容", null);
                u.notes.add("留言：" + p.get("message"));
                msg(u, "0", "您的留言已收到，我们会尽快回复：" + p.get("message"));
                return json(200, "留言成功", null);
            case "user/applyAdvance": {
                int n = 0;
                for (Up up : ups)
                    if (up.field.equals("imgs"))
                        n++;
                if (n == 0)
                    return new Out("application/json;charset=utf-8", GSON.toJson(map("error", 1, "message", "请上传照片")).getBytes(StandardCharsets.UTF_8));
                u.notes.add("预支生活费：" + n + "张照片");
                msg(u, "0", "您的预支生活费申请已提交（" + n + "张照片），审核结果将通过消息通知您。");
                return new Out("application/json;charset=utf-8", GSON.toJson(map("error", 0, "message", "提交成功")).getBytes(StandardCharsets.UTF_8));
            }
            case "user/messageRecommend": {
                int n = 0;
                for (String entry : p.get("data").split(",")) {
                    String[] f = entry.split("-", 2);
                    String name = f[0].trim(), phone = f.length > 1 ? f[1].replaceAll("\\D", "").replaceAll("^86(1\\d{10})$", "$1") : "";
                    if (name.isEmpty() || phone.equals(u.telephone) || !phone.isEmpty() && (!phone.matches("1\\d{10}") || recOf(u, phone) != null))
                        continue;
                    recs.add(new Rec(u.id, name, phone));
                    n++;
                }
                if (n == 0)
                    return json(300, "没有可推荐的好友（信息不完整或已推荐过）", null);
                return json(200, "推荐成功，共推荐" + n + "位好友", null);
            }
            case "shareURL":
                return json(200, "成功", map("url", base + "api/share/" + u.recommendcode,
                        "hint", "我在这里找到了好工作，注册时填写邀请码" + u.recommendcode + "，一起来吧！"));
            case "messagePush/receiveList": {
                List<Msg> l = new ArrayList<>();
                for (Msg m : msgs)
                    if (m.employeeid.equals(u.id))
                        l.add(0, m);
                return json(200, "成功", l);
            }
            case "messagePush/receiveDetail":
                for (Msg m : msgs)
                    if (m.employeeid.equals(u.id) && m.receiveid.equals(p.get("receiveid"))) {
                        m.readflag = "1";
                        return json(200, "成功", null);
                    }
                return json(300, "消息不存在", null);
            case "messagePush/messageStatus": {
                int n = 0;
                for (Msg m : msgs)
                    if (m.employeeid.equals(u.id) && "0".equals(m.readflag))
                        n++;
                return json(200, "成功", map("msgStatus", n));
            }
            case "messagePush/updateToken":
                if (p.get("token").isEmpty())
                    return json(300, "token不能为空", null);
                u.token = p.get("token");
                System.setProperty("stubserver.token." + u.id, u.token);
                return json(200, "成功", null);
            case "reward/getMyBankCard":
                return json(200, "成功", u.card);
            case "reward/bindBankCard": {
                String number = p.get("cardnumber");
                if (p.get("bank").isEmpty() || !number.matches("\\d{12,19}"))
                    return json(300, "请填写开户银行和正确的银行卡号", null);
                if (u.card != null)
                    return json(300, "您已绑定银行卡，如需更换请先删除", null);
                boolean ok = luhn(number);
                u.card = map("id", String.valueOf(++seq), "bank", p.get("bank"), "cardnumber", number, "checkresult", ok ? "1" : "0");
                msg(u, "0", "您的" + p.get("bank") + "银行卡（尾号" + number.substring(number.length() - 4) + "）已绑定" + (ok ? "，审核通过。" : "，等待审核。"));
                return json(200, ok ? "绑定成功" : "提交成功，等待审核", null);
            }
            case "reward/deleteBankCard":
                if (u.card == null || !u.card.get("cardnumber").equals(p.get("cardnumber")))
                    return json(300, "银行卡不存在", null);
                u.card = null;
                return json(200, "删除成功", null);
            case "reward/getRewardList": {
                List<Map<String, Object>> week = new ArrayList<>();
                String weekAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 7 * 86400000L));
                for (Acc x : accounts.values()) {
                    int money = 0;
                    for (Ev e : events(x, null))
                        if (e.time.compareTo(weekAgo) >= 0)
                            money += e.money;
                    if (money > 0)
                        week.add(map("username", x.username, "money", "" + money, "employeeid", x.id));
                }
                Collections.sort(week, (m1, m2) -> Integer.parseInt((String) m2.get("money")) - Integer.parseInt((String) m1.get("money")));
                List<Object> clue = new ArrayList<>(), hired = new ArrayList<>();
                for (Rec r : recs) {
                    if (!r.employeeid.equals(u.id))
                        continue;
                    int sum = 0;
                    String first = null;
                    for (Ev e : events(u, r)) {
                        if (e.clue)
                            clue.add(recItem(r, e.money, e.time));
                        else {
                            sum += e.money;
                            first = first == null ? e.time : first;
                        }
                    }
                    if (sum > 0)
                        hired.add(recItem(r, sum, first));
                }
                return json(200, "成功", map("weekList", week.subList(0, Math.min(10, week.size())), "invalidList", clue, "hiredList", hired));
            }
            case "reward/getMyRecommendDetail":
                for (Rec r : recs)
                    if (r.employeeid.equals(u.id) && r.id.equals(p.get("recommendedid"))) {
                        List<Object> l = new ArrayList<>();
                        for (Ev e : events(u, r))
                            l.add(map("project", e.project, "rewardamount", "" + e.money, "createmonth", e.time.substring(0, 7)));
                        return json(200, "成功", l);
                    }
                return json(300, "推荐记录不存在", null);
            case "reward/getMyRecommendList": {
                List<Object> l = new ArrayList<>();
                for (Rec r : recs)
                    if (r.employeeid.equals(u.id)) {
                        int sum = 0;
                        for (Ev e : events(u, r))
                            sum += e.money;
                        l.add(0, recItem(r, sum, r.createtime));
                    }
                return json(200, "成功", l);
            }
            case "reward/getUserPayment": {
                List<Object> l = new ArrayList<>();
                if (u.card != null && "1".equals(u.card.get("checkresult")))
                    for (Ev e : events(u, null))
                        l.add(map("dkmoney", "" + e.money, "createtime", e.time));
                return json(200, "成功", l);
            }
        }
        return notFound();
    }

    private static Out jobList(Map<String, String> p) {
        List<String> kinds = ids(p.get("jobid")), salaries = ids(p.get("salary")), areas = ids(p.get("areaCode")), hots = ids(p.get("jobHotId"));
        String text = p.get("searchtext").toLowerCase(), tip = p.get("tip");
        List<Job> l = new ArrayList<>();
        for (Job j : seed.jobs) {
            Co c = co(j);
            boolean ok = (kinds.isEmpty() || kinds.contains(j.kind)) && (areas.isEmpty() || areas.contains(j.area))
                    && (hots.isEmpty() || hots.contains(j.hot))
                    && (text.isEmpty() || (j.name + c.name + c.address + j.labels + names(seed.kinds, j.kind)).toLowerCase().contains(text));
            for (String w : p.get("welfare").split("[,，、/\\s]+"))
                ok &= Arrays.asList(j.welfare.split(",")).contains(w) || w.isEmpty();
            boolean inRange = salaries.isEmpty();
            for (Opt r : seed.salaryRanges)
                inRange |= salaries.contains(r.id) && j.min < r.max && j.max > r.min;
            // The four image tabs of the home list: 1 famous companies, 2 hot jobs, 3 high pay, 4 board and lodging.
            ok &= inRange && (tip.isEmpty() || tip.equals("1") && "1".equals(c.famous) || tip.equals("2") && !j.hot.isEmpty()
                    || tip.equals("3") && j.max >= 7000 || tip.equals("4") && j.welfare.contains("包吃") && j.welfare.contains("包住"));
            if (ok)
                l.add(j);
        }
        Comparator<Job> order;
        switch (p.get("sort")) {
            case "2":
                order = (x, y) -> y.date.compareTo(x.date);
                break;
            case "3":
                order = (x, y) -> y.max - x.max;
                break;
            case "4":
                order = (x, y) -> x.min - y.min;
                break;
            default:
                order = (x, y) -> score(y) - score(x);
        }
        Collections.sort(l, order);
        int pn = p.get("pn").matches("\\d+") ? Math.max(1, Integer.parseInt(p.get("pn"))) : 1;
        List<Object> page = new ArrayList<>();
        for (Job j : l.subList(Math.min(l.size(), (pn - 1) * 10), Math.min(l.size(), pn * 10)))
            page.add(map("id", j.id, "companyName", co(j).name, "jobname", j.name, "salary", salary(j), "clickNum", "" + j.clicks,
                    "famousFactoryFlag", co(j).famous, "hotJobFlag", j.hot.isEmpty() ? "0" : "1"));
        return json(200, "成功", page);
    }

    private static int score(Job j) {
        return ("1".equals(co(j).famous) ? 100000 : 0) + (j.hot.isEmpty() ? 0 : 50000) + j.clicks;
    }

    /** Rewards one recommender earns (all, or for one recommendation): a clue when the friend registers, a job's reward per application. */
    private static List<Ev> events(Acc u, Rec only) {
        List<Ev> l = new ArrayList<>();
        for (Rec r : recs) {
            Acc a = r.recommendedphone.isEmpty() ? null : byPhone(r.recommendedphone);
            if (!r.employeeid.equals(u.id) || a == null || only != null && only != r)
                continue;
            l.add(new Ev(true, "推荐" + r.recommendedname + "注册（线索奖励）", seed.clueReward, a.createtime));
            for (String[] ap : a.applied)
                l.add(new Ev(false, r.recommendedname + "入职" + co(job(ap[0])).name + job(ap[0]).name, job(ap[0]).reward, ap[1]));
        }
        return l;
    }

    private static Map<String, Object> recItem(Rec r, int money, String time) {
        return map("id", r.id, "recommendedid", r.id, "employeeid", r.employeeid, "recommendedname", r.recommendedname,
                "recommendedphone", r.recommendedphone, "username", r.recommendedname, "telephone", r.recommendedphone,
                "amount", r.recommendedname, "reward", "" + money, "totalreward", "" + money, "createmonth", time.substring(0, 7));
    }

    private static JsonElement person(Acc a) {
        JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
        o.addProperty("iconUrl", a.iconUrl.isEmpty() ? "" : base + a.iconUrl);
        o.addProperty("brokerPhone", seed.broker.get("telephone"));
        o.addProperty("questionnaireURL", base + "api/basic/questionnaire?uid=" + a.id);
        return o;
    }

    private static Out resume(Acc a) {
        if (a == null)
            return html("简历预览", "<p>简历不存在</p>");
        StringBuilder s = new StringBuilder("<table>");
        String[][] rows = {{"姓名", a.username}, {"性别", a.sex}, {"出生日期", a.birthday.isEmpty() ? "" : a.birthday.substring(0, 10)},
                {"手机", a.telephone}, {"学历", a.educationName}, {"工作年限", "11".equals(a.workinglife) ? "10年以上" : a.workinglife.isEmpty() ? "" : a.workinglife + "年"},
                {"婚姻状况", "1".equals(a.maritalstatus) ? "已婚" : "0".equals(a.maritalstatus) ? "未婚" : ""}, {"民族", a.nation},
                {"籍贯", a.nativeplace}, {"期望职位", a.expectpositionName}, {"期望薪资", a.expectsalary}, {"期望区域", a.area},
                {"求职状态", a.jobwantedstateName}};
        for (String[] r : rows)
            s.append("<tr><th>").append(r[0]).append("</th><td>").append(esc(r[1])).append("</td></tr>");
        s.append("</table><h3>工作经历</h3>");
        for (Work w : a.workhistoryList)
            s.append("<p>").append(esc(w.startdate)).append(" 至 ").append(w.enddate.isEmpty() ? "今" : esc(w.enddate)).append("　")
                    .append(esc(w.companyname)).append("　").append(esc(w.jobname)).append("</p>");
        return html(a.username + "的简历", s.toString());
    }

    // ---- state helpers ----

    private static Acc byPhone(String phone) {
        for (Acc a : accounts.values())
            if (a.telephone.equals(phone))
                return a;
        return null;
    }

    private static Acc byCode(String code) {
        for (Acc a : accounts.values())
            if (a.recommendcode.equals(code))
                return a;
        return null;
    }

    private static Rec recOf(Acc u, String phone) {
        for (Rec r : recs)
            if (r.employeeid.equals(u.id) && r.recommendedphone.equals(phone))
                return r;
        return null;
    }

    private static boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(lastCode(phone));
    }

    private static Job job(String id) {
        for (Job j : seed.jobs)
            if (j.id.equals(id))
                return j;
        return null;
    }

    private static Co co(Job j) {
        for (Co c : seed.companies)
            if (c.id.equals(j.co))
                return c;
        throw new IllegalStateException("seed: no company " + j.co);
    }

    private static String[] applied(Acc u, String jobId) {
        for (String[] ap : u.applied)
            if (ap[0].equals(jobId))
                return ap;
        return null;
    }

    private static Work work(Acc u, String id) {
        for (Work w : u.workhistoryList)
            if (w.id.equals(id))
                return w;
        return null;
    }

    private static void msg(Acc u, String type, String content) {
        Msg m = new Msg();
        m.receiveid = String.valueOf(++seq);
        m.employeeid = u.id;
        m.messagetype = type;
        m.content = content;
        m.createtime = now();
        m.readflag = "0";
        msgs.add(m);
    }

    private static Up file(List<Up> ups, String field) {
        for (Up up : ups)
            if (up.field.equals(field) && up.data.length > 0)
                return up;
        return null;
    }

    private static String salary(Job j) {
        return j.min + "-" + j.max + "元/月";
    }

    private static List<Object> options(List<Opt> l) {
        List<Object> out = new ArrayList<>();
        for (Opt o : l)
            out.add(map("id", o.id, "name", o.name));
        return out;
    }

    /** The names of the options whose ids are in the comma list, comma-joined. */
    private static String names(List<Opt> l, String idList) {
        StringBuilder s = new StringBuilder();
        for (Opt o : l)
            if (ids(idList).contains(o.id))
                s.append(s.length() > 0 ? "," : "").append(o.name);
        return s.toString();
    }

    private static List<String> ids(String s) {
        List<String> l = new ArrayList<>();
        for (String id : s.split(","))
            if (!id.trim().isEmpty())
                l.add(id.trim());
        return l;
    }

    private static String urls(String list) {
        List<String> l = new ArrayList<>();
        for (String s : ids(list))
            l.add(base + s);
        return String.join(",", l);
    }

    private static boolean idOk(String n) {
        if (!n.matches("\\d{17}[\\dX]"))
            return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (n.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == n.charAt(17);
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- HTTP helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Out json(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", code == 200 ? 0 : 1);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return new Out("application/json;charset=utf-8", NULLS.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Out html(String title, String body) {
        return new Out("text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Out notFound() {
        Out o = json(404, "接口不存在", null);
        o.status = 404;
        return o;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Parses multipart/form-data: text parts into p, file parts into ups. */
    private static void multipart(byte[] body, String type, Map<String, String> p, List<Up> ups) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find())
            return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find())
                continue;
            String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher f = FILENAME.matcher(part.substring(0, h));
            String name = new String(n.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (f.find())
                ups.add(new Up(name, new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), v.getBytes(StandardCharsets.ISO_8859_1)));
            else
                p.put(name, new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- data ----

    private static class Out {
        final String type;
        final byte[] body;
        int status = 200;

        Out(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static class Up {
        final String field, name;
        final byte[] data;
        String url;

        Up(String field, String name, byte[] data) {
            this.field = field;
            this.name = name;
            this.data = data;
        }
    }

    private static class Seed {
        String version;
        int clueReward;
        List<Opt> kinds, welfare, salaryRanges, areas, hot;
        List<Map<String, String>> banners;
        Map<String, String> rules, broker;
        List<Co> companies;
        List<Job> jobs;
    }

    private static class Opt {
        String id, name, salaryRange;
        int min, max;
    }

    private static class Co {
        String id, name, size, famous, address, lng, lat, intro, eat, dorm, struct, factory, canteen, dormitory, fun;
    }

    private static class Job {
        String id, co, kind, name, area, hot, date, labels, welfare, age, intro, time, req;
        int min, max, clicks, reward;
    }

    /** An account; its JSON is the app's PersonModel (transient fields stay on the server). */
    private static class Acc {
        String id, username, telephone, recommendcode, sex = "", birthday = "", educationName = "", workinglife = "", iconUrl = "",
                weixin = "", idCard = "", maritalstatus = "", nation = "", nativeplace = "", jobwantedstateName = "", area = "", areaId = "",
                expectposition = "", expectpositionName = "", expectsalary = "", expectsalaryName = "";
        List<Work> workhistoryList = new ArrayList<>();
        transient String password, token, createtime, applyflag = "3";
        transient Map<String, Object> card, idcard;
        transient List<String[]> applied = new ArrayList<>();
        transient List<String> notes = new ArrayList<>();
    }

    private static class Work {
        String id, startdate, enddate, companyname, jobname;
    }

    private static class Msg {
        String receiveid, employeeid, messagetype, content, createtime, readflag;
    }

    private static class Rec {
        final String id = String.valueOf(++seq), employeeid, recommendedname, recommendedphone, createtime = now();

        Rec(String employeeid, String recommendedname, String recommendedphone) {
            this.employeeid = employeeid;
            this.recommendedname = recommendedname;
            this.recommendedphone = recommendedphone;
        }
    }

    private static class Ev {
        final boolean clue;
        final String project, time;
        final int money;

        Ev(boolean clue, String project, int money, String time) {
            this.clue = clue;
            this.project = project;
            this.money = money;
            this.time = time;
        }
    }
}
