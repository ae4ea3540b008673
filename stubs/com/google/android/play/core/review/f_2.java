// Stand-in for Play Core's review service (R8 name f_2): there is no Play Store here, so it has no connection.
package com.google.android.play.core.review;

import android.content.Context;

import v1.g_2;
import v1.n_2;

public final class f_2 {
    public static final g_2 c = new g_2("ReviewService");

    /** The connection to the Play Store's review service: none here. */
    public final n_2 a = null;
    public final String b;

    public f_2(Context context) {
        b = context.getPackageName();
    }
}
