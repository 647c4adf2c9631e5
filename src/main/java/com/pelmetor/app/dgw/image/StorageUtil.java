package com.pelmetor.app.dgw.image;

import android.content.Context;

import java.io.File;

/**
 * Paths for the files the app writes, under the root given to init.
 */
public class StorageUtil {

    private static String root;

    public static void init(Context context, String rootPath) {
        root = rootPath;
    }

    /**
     * The path for fileName in the folder of type; the folder is created, the file is not.
     */
    public static String getWritePath(String fileName, StorageType type) {
        File dir = new File(root, type.directory);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
