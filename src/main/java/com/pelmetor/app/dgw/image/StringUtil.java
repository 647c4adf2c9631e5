package com.pelmetor.app.dgw.image;

import java.util.UUID;

public class StringUtil {

    /**
     * A random UUID as 32 hex digits, without dashes.
     */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
