// Stand-in for codbking PickTime's DatePickDialog: a date (and time) picker dialog made of
// WheelView columns, with 取消, an optional middle button answering null, and 确定.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;
import com.codbking.widget.genview.GenWheelText;
import com.codbking.widget.genview.WheelGeneralAdapter;
import com.codbking.widget.view.OnWheelChangedListener;
import com.codbking.widget.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog implements OnWheelChangedListener, View.OnClickListener {

    private int yearLimit = 10;
    private CharSequence title;
    private DateType type = DateType.TYPE_YMD;
    private boolean centerFlag;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private Date startDate = new Date();
    private int firstYear;
    private TextView messageView;
    private View cancelButton;
    private View centerButton;
    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;
    private WheelView hourView;
    private WheelView minuteView;
    private WheelGeneralAdapter dayAdapter;

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The year wheel runs from yearLimit years before the start date's year to yearLimit after. */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** Shows a middle button 至今 that answers onSure(null). */
    public void setCenterFlag(boolean centerFlag) {
        this.centerFlag = centerFlag;
    }

    /** The SimpleDateFormat pattern of the chosen date shown under the title. */
    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(text(title, 17, 0xff333333, padding));
        messageView = text("", 14, 0xff999999, 0);
        root.addView(messageView);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        firstYear = calendar.get(Calendar.YEAR) - yearLimit;
        LinearLayout wheels = new LinearLayout(context);
        wheels.setPadding(padding, padding, padding, padding);
        yearView = wheel(wheels, adapter(numbers(firstYear, 2 * yearLimit + 1, "年")), yearLimit);
        if (type != DateType.TYPE_Y) {
            monthView = wheel(wheels, adapter(numbers(1, 12, "月")), calendar.get(Calendar.MONTH));
        }
        if (type == DateType.TYPE_YMD || type == DateType.TYPE_YMDHM) {
            dayAdapter = adapter(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
            dayView = wheel(wheels, dayAdapter, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
        if (type == DateType.TYPE_YMDHM) {
            hourView = wheel(wheels, adapter(numbers(0, 24, "时")), calendar.get(Calendar.HOUR_OF_DAY));
            minuteView = wheel(wheels, adapter(numbers(0, 60, "分")), calendar.get(Calendar.MINUTE));
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = button(buttons, "取消", padding);
        if (centerFlag) {
            centerButton = button(buttons, "至今", padding);
        }
        button(buttons, "确定", padding);
        root.addView(buttons);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDate();
    }

    private TextView text(CharSequence text, int sizeSp, int color, int padding) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, 0);
        return view;
    }

    private View button(LinearLayout parent, String label, int padding) {
        TextView view = text(label, 16, 0xff1a9df2, padding);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(this);
        parent.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private static ArrayList<String> numbers(int first, int count, String unit) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add((first + i) + unit);
        }
        return list;
    }

    private WheelGeneralAdapter adapter(ArrayList<String> items) {
        WheelGeneralAdapter adapter = new WheelGeneralAdapter(getContext(), new GenWheelText(0xff999999));
        adapter.setData(items);
        return adapter;
    }

    private WheelView wheel(LinearLayout parent, WheelGeneralAdapter adapter, int current) {
        WheelView view = new WheelView(getContext());
        view.setSelectTextColor(0xff999999, 0xff333333);
        view.setVisibleItems(5);
        view.setViewAdapter(adapter);
        view.setCurrentItem(current);
        view.addChangingListener(this);
        parent.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** The date the wheels show; the columns a type leaves out count as their first value. */
    private Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(firstYear + yearView.getCurrentItem(),
                monthView == null ? 0 : monthView.getCurrentItem(),
                dayView == null ? 1 : dayView.getCurrentItem() + 1,
                hourView == null ? 0 : hourView.getCurrentItem(),
                minuteView == null ? 0 : minuteView.getCurrentItem());
        return calendar.getTime();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (dayView != null && (wheel == yearView || wheel == monthView)) {
            // the day wheel holds the days of the chosen month
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(firstYear + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
            dayAdapter.setData(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
            dayView.setViewAdapter(dayAdapter);
        }
        showDate();
    }

    private void showDate() {
        Date date = getSelectDate();
        messageView.setText(new SimpleDateFormat(messageFormat).format(date));
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(date);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v != cancelButton && onSureLisener != null) {
            onSureLisener.onSure(v == centerButton ? null : getSelectDate());
        }
    }
}
