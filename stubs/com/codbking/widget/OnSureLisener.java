// Stand-in for codbking PickTime's OnSureLisener: the date chosen in DatePickDialog (null from
// its middle button).
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
