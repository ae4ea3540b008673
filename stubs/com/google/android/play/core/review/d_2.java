// Stand-in for Play Core's ReviewManager (R8 name d_2) over the review service f_2.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class d_2 {
    public final f_2 a;

    public d_2(f_2 service) {
        a = service;
    }

    /** Launches the review flow; like the real one, its task says nothing about what the user did. */
    public Task<Void> a(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
