// Stand-in for codbking PickTime's DateType: which columns the date dialog shows.
package com.codbking.widget.bean;

public enum DateType {
    /** year */
    TYPE_Y,
    /** year, month */
    TYPE_YM,
    /** year, month, day */
    TYPE_YMD,
    /** year, month, day, hour, minute */
    TYPE_YMDHM
}
