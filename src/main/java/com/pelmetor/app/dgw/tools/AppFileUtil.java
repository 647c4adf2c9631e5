package com.pelmetor.app.dgw.tools;

import com.pelmetor.app.dgw.MyApp;

import java.io.File;

public class AppFileUtil {

    /**
     * The app's own external files directory (the internal one when there is no external
     * storage), created if missing.
     */
    public static File getBasePath() {
        File dir = MyApp.getInstance().getExternalFilesDir(null);
        if (dir == null)
            dir = MyApp.getInstance().getFilesDir();
        dir.mkdirs();
        return dir;
    }
}
