/*
 * Completion listener that keeps a MainActivity and the reviewInfo object given at construction
 * and, when the task finishes, passes both with the task to MainActivity.onReviewFlowDone.
 */
package org.talraria.gearslogicpuzzles;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReviewCompleteListener implements OnCompleteListener {

    public final MainActivity activity;
    public final com.google.android.play.core.review.b reviewInfo;

    public ReviewCompleteListener(final MainActivity activity, final com.google.android.play.core.review.d_2 reviewInfo) {
        this.activity = activity;
        this.reviewInfo = reviewInfo;
    }

    @Override
    public final void onComplete(final Task task) {
        MainActivity.onReviewFlowDone(activity, reviewInfo, task);
    }
}
