/*
 * Serializable referral record with string fields. Five of them have setters and the rest are
 * read-only.
 */
package com.pelmetor.app.dgw.model;

import java.io.Serializable;

public class RecommendItem implements Serializable {

    /**
     * Every value, including amount-like ones such as money, reward, rewardamount, totalreward and
     * amount, is kept as a String. Callers must parse these before any arithmetic, and an unset
     * field reads back as null.
     */
    private String recommendedphone, recommendedname, rewardamount, recommendedid, project, telephone, totalreward, username, employeeid, money, reward, amount, createmonth,
            id;

    public String getRecommendedphone() {
        return recommendedphone;
    }

    public String getRecommendedname() {
        return recommendedname;
    }

    public String getId() {
        return id;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public String getMoney() {
        return money;
    }

    public String getRewardamount() {
        return rewardamount;
    }

    public String getRecommendedid() {
        return recommendedid;
    }

    /**
     * Setters exist only for recommendedid, project, telephone, totalreward and username, so these
     * are the only fields that can change after the object is filled.
     */
    public void setRecommendedid(String recommendedid) {
        this.recommendedid = recommendedid;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTotalreward() {
        return totalreward;
    }

    public void setTotalreward(String totalreward) {
        this.totalreward = totalreward;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReward() {
        return reward;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreatemonth() {
        return createmonth;
    }
}
