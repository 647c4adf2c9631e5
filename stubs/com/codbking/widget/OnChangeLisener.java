// Stand-in for codbking PickTime's OnChangeLisener: the date as DatePickDialog's wheels turn.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
