/*
 * Routes Google Play Services task callbacks to static MainActivity handlers, with one class
 * serving as completion listener, success listener and continuation. The callbackId fixed at
 * construction picks the handler, and each interface reads it on its own, so the same id leads to
 * different handlers depending on which callback the task invokes.
 */
package org.talraria.gearslogicpuzzles;

import android.content.Intent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class ActivityCallback implements OnCompleteListener, Continuation, OnSuccessListener {

    public final MainActivity activity;
    public final int callbackId;

    public ActivityCallback(final MainActivity activity, final int callbackId) {
        this.callbackId = callbackId;
        this.activity = activity;
    }

    @Override
    public final void onComplete(final Task _task) {
        final MainActivity a = activity;
        // Ids 0 to 3 each select one handler; any other id, including a negative one, falls to
        // onSilentSignInDone.
        switch(callbackId) {
            case 0:
                MainActivity.onSignOutDone(a, _task);
                break;
            case 1:
                MainActivity.onSnapshotLoaded(a, _task);
                break;
            case 2:
                MainActivity.onSaveProgressDone(a, _task);
                break;
            case 3:
                MainActivity.onFirebaseSignInDone(a, _task);
                break;
            default:
                MainActivity.onSilentSignInDone(a, _task);
                break;
        }
    }

    @Override
    public final void onSuccess (final Object _obj) {
        final MainActivity a = activity;
        // Only id 1 opens achievements; every other id goes to the leaderboard, and both cast the
        // result to Intent, so a non-Intent result throws ClassCastException.
        switch(callbackId) {
            case 1:
                MainActivity.startAchievementsIntent(a, (Intent)_obj);
                break;
            default:
                MainActivity.startLeaderboardIntent(a, (Intent)_obj);
                break;
        }
    }

    @Override
    public final Object then (final Task _task) {
        final MainActivity a = activity;
        // Id 0 continues the task by reading snapshot bytes, any other id by building a save
        // result; the returned value becomes the result of the chained task.
        switch(callbackId) {
            case 0:
                return MainActivity.readSnapshotBytes(a, _task);
            default:
                return MainActivity.saveSnapshotResult(a, _task);
        }
    }
}
