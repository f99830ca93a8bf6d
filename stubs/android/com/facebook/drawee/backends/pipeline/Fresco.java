// Stand-in for Fresco's Fresco (com.facebook.fresco:drawee): initialization does nothing; no image pipeline here.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
