/*
 * Dismiss listener that forwards a closed dialog to a handler picked by callbackId; the activity
 * is stored as a plain Activity and cast to the type each case needs.
 */
package org.talraria.gearslogicpuzzles;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissCallback implements DialogInterface.OnDismissListener {

    public final Activity activity;
    public final int callbackId;

    public DismissCallback(final Activity activity, final int callbackId) {
        this.callbackId = callbackId;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface _dialog) {
        // Ids 0 to 4 need the stored activity to be a MainActivity or the cast throws
        // ClassCastException; any other id casts it to a_2 instead and passes it to that class's c
        // method.
        switch(callbackId) {
            case 0:
                MainActivity.onEmailDialogDismissed((MainActivity)activity, _dialog);
                break;
            case 1:
                MainActivity.onSignOutDismissed((MainActivity)activity, _dialog);
                break;
            case 2:
                MainActivity.onCloudDialogDismissed((MainActivity)activity, _dialog);
                break;
            case 3:
                MainActivity.onModerDialogDismissed((MainActivity)activity, _dialog);
                break;
            case 4:
                MainActivity.onModerDialogCancelled((MainActivity)activity, _dialog);
                break;
            default:
                com.applovin.impl.mediation.debugger.ui.a.a_2.c((com.applovin.impl.mediation.debugger.ui.a.a_2)activity, _dialog);
                break;
        }
    }
}
