/*
 * Holds a company posting in two nested parts, CompanyInfo for the employer and CompanyJob for the
 * position, beside a public int sendflag. Both nested classes keep package-private string fields
 * and declare only getters, so nothing in these classes changes a value once it is set. Most
 * getters return the field as stored. The image getters split comma-separated paths into arrays,
 * and getLat and getLng split the location string at its comma.
 */
package com.pelmetor.app.dgw.model;

import android.text.TextUtils;

public class Company {

    public int sendflag;
    /**
     * 企业信息
     */
    public CompanyInfo company;

    /**
     * 岗位信息
     */
    public CompanyJob companyJob;

    /**
     * Employer details. The four image fields each hold comma-separated paths that their getters
     * turn into arrays.
     */
    public static class CompanyInfo {
        String companysize, companyname, hiredate;//12人以内, 公司名称
        String factoryimagewhole, canteenimagewhole, dormitoryimagewhole, entertainmentimagewhole;//图片资源路径
        String instruction, address;//公司简介, 地址
        String location;//#{longitude},#{latitude}

        /**
         * 知名厂标志:0非知名厂；1知名厂
         */
        private String famousFactoryFlag;
        /**
         * 爆满岗位标志：0非爆满岗位；1爆满岗位
         */
        private String hotJobFlag;

        public String getFamousFactoryFlag() {
            return famousFactoryFlag;
        }

        public String getHotJobFlag() {
            return hotJobFlag;
        }

        public String getHiredate() {
            return hiredate;
        }

        public String getCompanysize() {
            return companysize;
        }

        public String getCompanyname() {
            return companyname;
        }

        /**
         * A null field makes split throw NullPointerException, which the empty catch swallows, so
         * callers get null instead of an array; "a.jpg,b.jpg" gives two elements. The three image
         * getters below work the same way.
         */
        public String[] getFactoryimagewhole() {
            try {
                return factoryimagewhole.split(",");
            } catch (Exception e) {
            }
            return null;
        }

        public String[] getCanteenimagewhole() {
            try {
                return canteenimagewhole.split(",");
            } catch (Exception e) {
            }
            return null;
        }

        public String[] getDormitoryimagewhole() {
            try {
                return dormitoryimagewhole.split(",");
            } catch (Exception e) {
            }
            return null;
        }

        public String[] getEntertainmentimagewhole() {
            try {
                return entertainmentimagewhole.split(",");
            } catch (Exception e) {
            }
            return null;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getAddress() {
            return address;
        }

        public String getLocation() {
            return location;
        }

        /**
         * Takes the second comma-separated part, matching the longitude,latitude order:
         * "113.2,23.1" gives "23.1". An empty or null location gives "". A non-empty value needs a
         * comma, or index 1 throws ArrayIndexOutOfBoundsException.
         */
        public String getLat() {
            if (!TextUtils.isEmpty(getLocation())) {
                return getLocation().split(",")[1];
            }
            return "";
        }

        /**
         * Takes the first comma-separated part, so "113.2,23.1" gives "113.2". With no comma, the
         * whole string comes back. An empty or null location gives "".
         */
        public String getLng() {
            if (!TextUtils.isEmpty(getLocation())) {
                return getLocation().split(",")[0];
            }
            return "";
        }
    }

    /**
     * Position details. Every getter returns its field unchanged, with no splitting or defaulting,
     * so unset fields read back as null.
     */
    public static class CompanyJob {
        String convertlabel;
        /**
         * 岗位名称
         */
        String jobname;
        /**
         * 包吃: 包早餐、包中餐、包晚餐、包夜宵等
         */
        String eating;
        /**
         * 是否允许住宿
         */
        String dormitory;
        /**
         * 岗位详情
         */
        String jobintroduction;
        /**
         * 工作时间
         */
        String worktime;
        /**
         * 要求
         */
        String requirements;
        /**
         * 底薪
         */
        String salary;
        /**
         * 年龄
         */
        String agelimit;
        /**
         * 工资详情
         */
        String salarydetail;
        /**
         * 周薪
         */
        String weeksalary;
        /**
         * 时薪
         */
        String hoursalary;
        /**
         * 8000包住宿/包中餐
         */
        String salarystructure;
        /**
         * 待遇
         */
        String convertwelfare;

        String advertiseFileName1;
        String advertiseFileName2;

        /**
         * 岗位待遇图片
         */
        String pictureURL;

        public String getConvertlabel() {
            return convertlabel;
        }

        public String getJobname() {
            return jobname;
        }

        public String getAdvertiseFileName1() {
            return advertiseFileName1;
        }

        public String getAdvertiseFileName2() {
            return advertiseFileName2;
        }

        public String getSalary() {
            return salary;
        }

        public String getAgelimit() {
            return agelimit;
        }

        public String getSalarydetail() {
            return salarydetail;
        }

        public String getWeeksalary() {
            return weeksalary;
        }

        public String getHoursalary() {
            return hoursalary;
        }

        public String getSalarystructure() {
            return salarystructure;
        }

        public String getConvertwelfare() {
            return convertwelfare;
        }

        public String getEating() {
            return eating;
        }

        public String getDormitory() {
            return dormitory;
        }

        public String getJobintroduction() {
            return jobintroduction;
        }

        public String getWorktime() {
            return worktime;
        }

        public String getRequirements() {
            return requirements;
        }

        public String getPictureURL() {
            return pictureURL;
        }
    }
}
