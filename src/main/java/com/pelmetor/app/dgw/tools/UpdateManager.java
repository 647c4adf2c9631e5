/*
 * Decides from a map of server fields whether a newer app version exists, asks the user, then
 * either opens a web page or downloads the APK on a background thread and hands it to the package
 * installer. isUpdate copies the map's fields into instance state (appurl, saveName, msg, size,
 * isMandatory, web), which showNoticeDialog, the download thread and installApk read later, so
 * with the map constructor checkUpdate must run before the dialog. The download thread reports
 * progress, completion and I/O errors through mHandler, which updates the progress dialog or
 * starts the install. Dismissing the progress dialog sets cancelUpdate, which ends the read loop.
 */
package com.pelmetor.app.dgw.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

// 检测软件更新
public class UpdateManager {
    /**
     * Used for dialogs, toasts and starting activities; installApk also casts it to Activity to
     * clear keep-screen-on and ignores the failure if it is not one.
     */
    private Context mContext;

    private String appurl;
    /**
     * Server fields read by isUpdate: number, url, name, msg, size, update and web; with the url
     * constructor it stays null and isUpdate returns false.
     */
    HashMap<String, String> mHashMap;
    /**
     * Only the last path segment is used, through getApkFile.
     */
    private String saveName = "app.apk";
    private String mSavePath;
    private int progress;
    /**
     * Fallback total byte count for the progress bar when the response gives no usable
     * Content-Length; stays 0 if the map has no parseable size.
     */
    private long size;
    private String msg = "";
    private int isMandatory = 0;// 优先级 1 为强制， 0为 可选
    /**
     * Set to true by the progress dialog's dismiss listener and polled after each chunk by the
     * download loop.
     */
    private boolean cancelUpdate = false;

    private static final String SOFT_UPDATE_TITLE = "软件更新";
    private static final String SOFT_UPDATE_INFO = "检测到新版本，立即更新吗？";
    private static final String SOFT_UPDATE_UPDATE = "更新";
    /**
     * What codes for mHandler: DOWNLOAD redraws progress, DOWNLOAD_FINISH installs, DOWNLOAD_ERROR
     * shows an error dialog.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    /**
     * When non-empty, the update button opens this address in a browser instead of downloading.
     */
    private String web;
    private ProgressDialog m_pDialog;

    public UpdateManager(Context context, String url) {
        this.mContext = context;
        this.appurl = url;
    }

    public UpdateManager(Context context, HashMap<String, String> map) {
        this.mContext = context;
        this.mHashMap = map;
    }

    /**
     * msgwin only controls the "no update" toast, so a silent background check can pass false.
     */
    public void checkUpdate(boolean msgwin) {
        if (isUpdate()) {
            showNoticeDialog();
        } else {
            if (msgwin) {
                Toast.makeText(mContext, R.string.update_no, Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean isUpdate() {
        if (mHashMap != null) {
            String versionName = getVersionName(mContext);
            try {
                // Numeric comparison per segment: server "1.10" against installed "1.9" gives 10 >
                // 9, so an update is offered; equal or older versions fall through to return
                // false.
                if (compareVersion(mHashMap.get("number"), versionName) > 0) {
                    appurl = mHashMap.get("url");
                    saveName = mHashMap.get("name");
                    msg = mHashMap.get("msg");
                    // A missing or unparseable size leaves size at 0, so progress then depends on
                    // Content-Length only.
                    if (mHashMap.containsKey("size")) {
                        try {
                            size = Long.parseLong(mHashMap.get("size"));
                        } catch (Exception e) {
                        }
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = "";
                    }
                    // Any nonzero update value makes the prompt mandatory; a non-numeric value
                    // counts as optional (0).
                    if (mHashMap.containsKey("update") && !TextUtils.isEmpty(mHashMap.get("update"))) {
                        try {
                            isMandatory = Integer.parseInt(mHashMap.get("update"));
                        } catch (Exception e) {
                            isMandatory = 0;
                        }
                    }
                    if (mHashMap.containsKey("web")) {
                        web = mHashMap.get("web");
                    }
                    return true;
                }
            } catch (Exception e) {
                // Reached when compareVersion throws on a non-numeric segment; any difference in
                // the raw strings then counts as newer, so "1.0-beta" against "1.0" offers an
                // update. This branch does not read size.
                if (!(mHashMap.get("number").equals(versionName))) {
                    appurl = mHashMap.get("url");
                    saveName = mHashMap.get("name");
                    msg = mHashMap.get("msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "";
                    }
                    if (mHashMap.containsKey("update") && !TextUtils.isEmpty(mHashMap.get("update"))) {
                        try {
                            isMandatory = Integer.parseInt(mHashMap.get("update"));
                        } catch (Exception e1) {
                            isMandatory = 0;
                        }
                    }
                    if (mHashMap.containsKey("web")) {
                        web = mHashMap.get("web");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // 版本号逐段按整数比较，1.10 新于 1.9；非数字的段抛出异常
    private static int compareVersion(String a, String b) {
        // Missing segments count as 0: "2.0" against "2" compares 2 with 2, then 0 with 0, and
        // returns 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Returns "0" when the package is not found, which makes any numeric server version newer.
     */
    private String getVersionName(Context context) {
        String versionName;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    /**
     * 跳转浏览器下载更新
     */
    private void webInstall() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the browser start even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(web));
        mContext.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showNoticeDialog() {
        try {
            // Mandatory prompt: not cancelable and no "next" button, so the only way out is the
            // update button.
            if (isMandatory != 0) {
                new AppDialogBuilder(mContext).setTitle(SOFT_UPDATE_TITLE).setMessage(SOFT_UPDATE_INFO + "\n" + msg)
                        .setCancelable(false).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(web)) {
                            webInstall();
                        } else {
                            // downApkDialog must assign m_pDialog before the thread starts,
                            // because the thread's messages and its final dismiss use that field.
                            downApkDialog();
                            new downloadApkThread().start();
                        }
                    }
                }).create().show();
            } else {
                new AppDialogBuilder(mContext).setTitle(SOFT_UPDATE_TITLE).setMessage(SOFT_UPDATE_INFO + "\n" + msg)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(web)) {
                                    webInstall();
                                } else {
                                    downApkDialog();
                                    new downloadApkThread().start();
                                }
                            }
                        }).setNegativeButton(R.string.next, null).create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * UI work here runs there rather than on the download thread. DOWNLOAD_ERROR is sent for any
     * IOException, including network failures, yet always shows the same fixed message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    m_pDialog.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                case DOWNLOAD_ERROR:
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("无SD卡，无法下载更新!").show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Strips any directories from the server-supplied name, so "../x/new.apk" becomes "new.apk";
     * empty, "." or ".." fall back to "app.apk". Download and install both call this so they
     * resolve the same path.
     */
    private File getApkFile() {
        String name = new File(saveName).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "app.apk";
        }
        return new File(mSavePath, name);
    }

    private void installApk() {
        File apkfile = getApkFile();
        // Nothing is installed if the file is missing.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(i);
        // Any exception here, such as a ClassCastException when mContext is not an Activity, is
        // ignored.
        try {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    private void downApkDialog() {
        m_pDialog = new ProgressDialog(mContext);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle("提示");
        m_pDialog.setMessage("正在更新中...");
        // Max stays at the default 100, matching the 0–100 percentage the download loop computes.
        m_pDialog.setProgress(100);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCanceledOnTouchOutside(false);
        // Only the value 1 blocks the back button here, while the notice dialog treats any nonzero
        // value as mandatory.
        if (isMandatory == 1) {
            m_pDialog.setCancelable(false);
        }
        m_pDialog.show();
        // Any dismissal, including the one the thread performs when it ends, sets cancelUpdate.
        m_pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelUpdate = true;
            }
        });
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // Saves into a "download" folder under the app base path; mkdir creates only that
                // last folder.
                String sdpath = AppFileUtil.getBasePath().getAbsolutePath() + "/";
                mSavePath = sdpath + "download";
                URL url = new URL(appurl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                long length = conn.getContentLength();
                if (length <= 0) {
                    length = size;
                }
                // 创建输入流
                InputStream is = conn.getInputStream();

                File file = new File(mSavePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = getApkFile();
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                // 缓存
                byte buf[] = new byte[4096];
                // 写入到文件中
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    // read returns -1 at end of stream, which triggers the install; a cancelled
                    // loop exits without DOWNLOAD_FINISH, so nothing is installed.
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!cancelUpdate);// 点击取消就停止下载.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
            // Closes the progress dialog after completion, cancellation or error.
            if (m_pDialog != null && m_pDialog.isShowing()) {
                m_pDialog.dismiss();
            }
        }
    }
}
