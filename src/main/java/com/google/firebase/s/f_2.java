package com.google.firebase.s;

import com.google.firebase.platforminfo.KotlinDetector;

public final class f_2 {

    /**
     * Returns null when the class is not available at runtime.
     */
    public static String a() {
        try {
            // NoClassDefFoundError is an Error, not an Exception, so it must be caught by name to
            // return null.
            return KotlinDetector.detectVersion();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
