/*
 * Read-only monthly salary entry whose year, month and salary are strings exposed through getters.
 */
package com.pelmetor.app.dgw.model;

public class SalaryItem {

    private String year, // 年
            month, // 月
            salary; // 薪资

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getSalary() {
        return salary;
    }
}
