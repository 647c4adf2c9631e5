/*
 * Reads a PickImageOption from the intent, offers camera or gallery in a dialog, and in
 * onActivityResult turns either source into the file at outputPath before replying. The camera
 * writes straight to that file through a FileProvider URI, while the gallery's content stream is
 * copied into it. With crop set, the file is decoded at up to twice the larger crop side,
 * centre-cropped, scaled and rewritten as JPEG. Cancelling finishes with no result; an exception
 * still replies RESULT_OK.
 */
package com.pelmetor.app.dgw.image.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.pelmetor.app.dgw.image.picker.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks "拍照" or "从相册选择", takes the photo with the camera app or copies the chosen picture
 * into the option's outputPath, crops it there if the option says so, and returns that path.
 */
public class PickImageActivity extends Activity {

    static final String EXTRA_OPTION = "option";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private PickImageHelper.PickImageOption option;
    /**
     * Both request codes end with the picture in this file.
     */
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (PickImageHelper.PickImageOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        output = new File(option.outputPath);
        // after a restart the camera or gallery is already open
        if (savedInstanceState != null)
            return;
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(PickImageActivity.this, getPackageName() + ".fileprovider", output));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers cancelling the camera or gallery; no result is set, so the caller gets
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // without "file_path" the caller shows its picker error
        Intent result = new Intent();
        try {
            if (requestCode == REQUEST_GALLERY) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(output);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                in.close();
                out.close();
            }
            if (option.crop)
                ImageUtil.write(output, ImageUtil.jpeg(crop(ImageUtil.decode(output.getPath(),
                        2 * Math.max(option.cropOutputImageWidth, option.cropOutputImageHeight)))));
            // file_path is added only after the copy and any crop succeed.
            result.putExtra("file_path", output.getPath());
            // file_path is always this picker's own copy, so the caller may delete it
            result.putExtra("from_local", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The centre of the picture at the option's aspect ratio, scaled to the option's size.
     */
    private Bitmap crop(Bitmap bitmap) {
        int width = option.cropOutputImageWidth, height = option.cropOutputImageHeight;
        // The larger ratio makes the crop window fit inside the picture. For example, an 800 x 600
        // bitmap cropped to 300 x 300 gives scale max(0.375, 0.5) = 0.5. That makes a 600 x 600
        // window at x 100, y 0, which is then scaled to 300 x 300.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.round(width / scale), h = Math.round(height / scale);
        Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(part, width, height, true);
    }
}
