// Stand-in for codbking PickTime's OnWheelChangedListener: told when a WheelView's selected item changes.
package com.codbking.widget.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
