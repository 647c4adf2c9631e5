/*
 * Serializable person profile, mostly strings read through getters, with setters only for marital
 * status, nation, native place and id. Most getters return the field as stored.
 * getJobwantedstateName swaps null for an empty string, and getBirthday trims the stored birthday
 * to its first ten characters. year() parses the birthday with Utils.dateTimeFormat, passes it to
 * the static getAge, and falls back to "1" on any failure.
 */
package com.pelmetor.app.dgw.model;

import android.text.TextUtils;

import com.nt.app.uilib.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonModel implements Serializable {

    private String username;
    // Maritalstatus:[int]婚姻状况；1未婚，2已婚
    private String maritalstatus,
            // NATION:[int]民族；1汉族，2回族，3维吾尔族，4黎族，5其他
    nation,
            // NATIVEPLACE:[int]原籍；1广东，2四川，3湖南，4吉林，5其它
    nativeplace,
            // QUESTIONNAIREURL:[varchar2(500)]问卷链接
    questionnaireURL, idCard, id, jobwantedstateName, area, areaId, birthday, educationName, expectpositionName,
            expectposition, // 期望职位
            expectsalaryName, expectsalary,
            iconUrl, recommendcode, sex, telephone, weixin, workinglife;
    private String brokerPhone;// 客服电话
    /**
     * Public as well as exposed through getWorkhistoryList, so callers may read or replace the
     * list directly.
     */
    public List<JobItem> workhistoryList;

    public String getBrokerPhone() {
        return brokerPhone;
    }

    public List<JobItem> getWorkhistoryList() {
        return workhistoryList;
    }

    public String getMaritalstatus() {
        return maritalstatus;
    }

    public void setMaritalstatus(String maritalstatus) {
        this.maritalstatus = maritalstatus;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNativeplace() {
        return nativeplace;
    }

    public void setNativeplace(String nativeplace) {
        this.nativeplace = nativeplace;
    }

    public String getQuestionnaireURL() {
        return questionnaireURL;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 求职状态：0停止求职、1在职-暂不考虑、2在职-考虑机会、3离职-随时到岗
     *
     * @return
     */
    public String getJobwantedstateName() {
        // Null becomes "" so callers can display or compare the value without a null check.
        return jobwantedstateName == null ? "" : jobwantedstateName;
    }

    public String getArea() {
        return area;
    }

    public String getBirthday() {
        if (TextUtils.isEmpty(birthday))
            return "";
        // Writes the trimmed value back into the field, so "1990-01-01 00:00:00" becomes
        // "1990-01-01". year() reads the field directly and parses whichever form is stored at
        // that moment.
        if (birthday.length() > 10) {
            birthday = birthday.substring(0, 10);
        }
        return birthday;
    }

    public String getEducationName() {
        return educationName;
    }

    public String getExpectpositionName() {
        return expectpositionName;
    }

    public String getExpectsalary() {
        return expectsalary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRecommendcode() {
        return recommendcode;
    }

    public String getSex() {
        return sex;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUsername() {
        return username;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getWorkinglife() {
        return workinglife;
    }

    /**
     * Returns whole years between birthDay and now. A birthDay after the current moment throws
     * IllegalArgumentException.
     */
    public static int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // Reuses one Calendar, so the current year, month and day must be read before setTime
        // replaces them with the birth date.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Takes one off the year difference when this year's birthday is still ahead. Birth month
        // 5 with current month 3 turns a difference of 30 into 29. In the same month, the day
        // decides: day 20 against day 10 also gives 29. Both months come from Calendar.MONTH, so
        // its zero-based numbering does not change the comparison.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                // monthNow<monthBirth
                age--;
            }
        }

        return age;
    }

    /**
     * Any exception, such as a null or unparseable birthday or the future-date check in getAge,
     * falls back to "1".
     */
    public String year() {
        try {
            return String.valueOf(getAge(Utils.dateTimeFormat.parse(birthday)));
        } catch (Exception e) {
        }
        return "1";
    }

    public String getExpectsalaryName() {
        return expectsalaryName;
    }

    public String getExpectposition() {
        return expectposition;
    }

    public String getAreaId() {
        return areaId;
    }
}
