/*
 * Only id, jobname, companyname, startdate and enddate have setters; every other field is
 * read-only here. The two spellings of job and company name are separate fields, so a reader must
 * use the getter that matches the list the item came from, because the other spelling stays null.
 */
package com.pelmetor.app.dgw.model;

import java.io.Serializable;

/**
 * One job as the lists receive it, and one work-history entry of the résumé. The job list sends
 * companyName, the work history companyname; the hot-job list sends jobName, the others jobname.
 */
public class JobItem implements Serializable {

    /**
     * Every value, including salary, clickNum and the two flags, is a string, so amounts and
     * counts must be parsed before any arithmetic.
     */
    private String id, jobid, name, jobname, jobName, companyname, companyName, startdate, enddate,
            salary, salaryRange, clickNum, famousFactoryFlag, hotJobFlag, labelname, phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobid() {
        return jobid;
    }

    public String getName() {
        return name;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    /**
     * Filled only for hot-job list items; jobname is null for those.
     */
    public String getJobName() {
        return jobName;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    /**
     * The job list's spelling; for work-history entries use getCompanyname instead.
     */
    public String getCompanyName() {
        return companyName;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getSalary() {
        return salary;
    }

    public String getSalaryRange() {
        return salaryRange;
    }

    public String getClickNum() {
        return clickNum;
    }

    public String getFamousFactoryFlag() {
        return famousFactoryFlag;
    }

    public String getHotJobFlag() {
        return hotJobFlag;
    }

    public String getLabelname() {
        return labelname;
    }

    public String getPhone() {
        return phone;
    }
}
