package com.pelmetor.app.dgw.image;

/**
 * The kinds of files the app writes, each in its own folder under the storage root.
 */
public enum StorageType {
    TYPE_TEMP("temp"),
    TYPE_IMAGE("image"),
    TYPE_THUMB_IMAGE("thumb");

    final String directory;

    StorageType(String directory) {
        this.directory = directory;
    }
}
