// Stand-in for codbking PickTime's WheelGeneralAdapter: the items of a WheelView, shown
// through a GenWheelText.
package com.codbking.widget.genview;

import android.content.Context;

import java.util.ArrayList;

public class WheelGeneralAdapter {

    private final GenWheelText genWheelText;
    private ArrayList<?> data = new ArrayList<>();

    public WheelGeneralAdapter(Context context, GenWheelText genWheelText) {
        this.genWheelText = genWheelText;
    }

    public void setData(ArrayList<?> data) {
        this.data = data;
    }

    public int getItemsCount() {
        return data.size();
    }

    public String getItemText(int index) {
        return genWheelText.getText(data.get(index));
    }

    public int getTextColor() {
        return genWheelText.getTextColor();
    }
}
