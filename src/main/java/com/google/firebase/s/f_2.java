package com.google.firebase.s;

import l.k_2;

public final class f_2 {

    /**
     * Returns null when the class is not available at runtime.
     */
    public static String a() {
        try {
            // NoClassDefFoundError is an Error, not an Exception, so it must be caught by name to
            // return null.
            return k_2.x.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
