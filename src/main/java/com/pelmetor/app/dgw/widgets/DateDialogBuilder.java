/*
 * Opens a date picker the moment either constructor runs, so the builder object holds nothing
 * afterwards. The picker's type selects its message format and which parser turns dateString into
 * the initial date. The second constructor also passes a flag to setCenterFlag and is otherwise
 * the same. The chosen date reaches the caller only through the OnSureLisener.
 */
package com.pelmetor.app.dgw.widgets;

import android.content.Context;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.nt.app.uilib.utils.Utils;

public class DateDialogBuilder {

    private static final String DATE_FORMAT = "%s-%s-%s";
    private static final String TIME_FORMAT = "%s-%s-%s %s:%s";

    public DateDialogBuilder(Context context, String dateString, DateType type, final OnSureLisener listener) {
        DatePickDialog dialog = new DatePickDialog(context);
        //设置上下年分限制
        dialog.setYearLimt(100);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        if (type == DateType.TYPE_YMD) {
            dialog.setMessageFormat("yyyy-MM-dd");
        } else if (type == DateType.TYPE_Y) {
            dialog.setMessageFormat("yyyy");
        } else if (type == DateType.TYPE_YM) {
            dialog.setMessageFormat("yyyy-MM");
        } else {
            // Every type other than YMD, Y and YM uses the date-and-time format, including
            // TYPE_YMDHM.
            dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        }
        //设置选择回调
        dialog.setOnChangeLisener(null);
        // Only YMD, YMDHM and Y get a start date. TYPE_YM and any parse failure, such as a null or
        // badly formatted dateString, leave the picker's own default.
        try {
            if (type == DateType.TYPE_YMD) {
                dialog.setStartDate(Utils.dateFormat.parse(dateString));
            } else if (type == DateType.TYPE_YMDHM) {
                dialog.setStartDate(Utils.timeFormat.parse(dateString));
            } else if (type == DateType.TYPE_Y) {
                dialog.setStartDate(Utils.YEARFORMAT.parse(dateString));
            }
        } catch (Exception e) {
        }
        //设置点击确定按钮回调
        dialog.setOnSureLisener(listener);
        dialog.show();
    }

    public DateDialogBuilder(Context context, String dateString, DateType type, final OnSureLisener listener, boolean flag) {
        DatePickDialog dialog = new DatePickDialog(context);
        //设置上下年分限制
        dialog.setYearLimt(100);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        // The only step that differs from the first constructor.
        dialog.setCenterFlag(flag);
        //设置消息体的显示格式，日期格式
        if (type == DateType.TYPE_YMD) {
            dialog.setMessageFormat("yyyy-MM-dd");
        } else if (type == DateType.TYPE_Y) {
            dialog.setMessageFormat("yyyy");
        } else if (type == DateType.TYPE_YM) {
            dialog.setMessageFormat("yyyy-MM");
        } else {
            dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        }
        //设置选择回调
        dialog.setOnChangeLisener(null);
        try {
            if (type == DateType.TYPE_YMD) {
                dialog.setStartDate(Utils.dateFormat.parse(dateString));
            } else if (type == DateType.TYPE_YMDHM) {
                dialog.setStartDate(Utils.timeFormat.parse(dateString));
            } else if (type == DateType.TYPE_Y) {
                dialog.setStartDate(Utils.YEARFORMAT.parse(dateString));
            }
        } catch (Exception e) {
        }
        //设置点击确定按钮回调
        dialog.setOnSureLisener(listener);
        dialog.show();
    }
}
