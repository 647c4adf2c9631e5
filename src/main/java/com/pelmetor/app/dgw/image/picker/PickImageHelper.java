package com.pelmetor.app.dgw.image.picker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Starts PickImageActivity for a fragment; the picture comes back to the fragment's
 * onActivityResult (RESULT_OK, extras "file_path" and "from_local").
 */
public class PickImageHelper {

    public static class PickImageOption implements Serializable {
        // the picker returns one picture whatever this says
        public int multiSelectMaxCount;
        // crop to cropOutputImageWidth x cropOutputImageHeight; without it the picture is kept whole
        public boolean crop;
        public int cropOutputImageWidth;
        public int cropOutputImageHeight;
        // where the picked picture is written
        public String outputPath;
    }

    public static void pickImage(Fragment fragment, int requestCode, PickImageOption option) {
        Intent intent = new Intent(fragment.getActivity(), PickImageActivity.class);
        intent.putExtra(PickImageActivity.EXTRA_OPTION, option);
        fragment.startActivityForResult(intent, requestCode);
    }
}
