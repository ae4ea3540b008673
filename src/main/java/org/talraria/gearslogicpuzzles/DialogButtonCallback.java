package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

/**
 * Negative or cancel button handler chosen by callbackId; needs no activity.
 */
public final class DialogButtonCallback implements DialogInterface.OnClickListener {

    public final int callbackId;

    public DialogButtonCallback(final int callbackId) {
        this.callbackId = callbackId;
    }

    @Override
    public final void onClick(final DialogInterface _dialog, final int _which) {
        switch(callbackId) {
            case 0:
                MainActivity.onEmailCancel(_dialog, _which);
                break;
            case 1:
                MainActivity.onSignOutCancel(_dialog, _which);
                break;
            case 2:
                MainActivity.onCloudDialogCancel(_dialog, _which);
                break;
            default:
                // Ids above 2 just cancel the dialog.
                _dialog.cancel();
                break;
        }
    }
}
