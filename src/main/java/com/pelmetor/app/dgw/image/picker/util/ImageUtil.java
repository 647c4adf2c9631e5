package com.pelmetor.app.dgw.image.picker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmetor.app.dgw.image.StorageType;
import com.pelmetor.app.dgw.image.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ImageUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * A JPEG copy of src at most 1280 px on its longer side, named by the MD5 of its content;
     * null when src is not a readable image.
     */
    public static File getScaledImageFileWithMD5(File src, String mimeType) {
        if (mimeType == null || !mimeType.startsWith("image/"))
            return null;
        Bitmap bitmap = decode(src.getPath(), MAX_SIDE);
        if (bitmap == null)
            return null;
        try {
            byte[] data = jpeg(bitmap);
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
            File file = new File(StorageUtil.getWritePath(md5 + ".jpg", StorageType.TYPE_IMAGE));
            write(file, data);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a thumbnail of image, a quarter of the screen width on its longer side, to the
     * thumbnail folder under the same name.
     */
    public static void makeThumbnail(Context context, File image) {
        Bitmap bitmap = decode(image.getPath(), context.getResources().getDisplayMetrics().widthPixels / 4);
        if (bitmap == null)
            return;
        try {
            write(new File(StorageUtil.getWritePath(image.getName(), StorageType.TYPE_THUMB_IMAGE)), jpeg(bitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture at path, scaled down to at most maxSide px on its longer side; null when it is
     * not a readable image.
     */
    public static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    public static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
