// Stand-in for githang's status-bar-compat StatusBarCompat: sets the status bar's colour and
// mode through the Window API.
package com.githang.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    private static final int LAYOUT_UNDER_STATUS_BAR = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /** translucent: the content is laid out under the status bar (seen through a clear bar). */
    public static void setTranslucent(Window window, boolean translucent) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(translucent ? flags | LAYOUT_UNDER_STATUS_BAR : flags & ~LAYOUT_UNDER_STATUS_BAR);
    }

    /**
     * Paints the status bar with color; lightStatusBar asks for dark icons on a light bar. A bar
     * that is not fully transparent keeps the content below it.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (color >>> 24 != 0) {
            flags &= ~LAYOUT_UNDER_STATUS_BAR;
        }
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
