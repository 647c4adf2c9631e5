/*
 * Removes the file at the given path; File.delete's result is not checked.
 */
package com.pelmetor.app.dgw.image.picker.util;

import java.io.File;

public class AttachmentStore {

    public static void delete(String path) {
        new File(path).delete();
    }
}
