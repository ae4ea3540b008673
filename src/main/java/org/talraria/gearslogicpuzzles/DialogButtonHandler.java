/*
 * Dialog button listener bound to a MainActivity: the callbackId chosen at construction sends each
 * click, with the dialog and the pressed button index, to one static MainActivity handler for the
 * email, sign-out, cloud-load and moderation dialogs.
 */
package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

public final class DialogButtonHandler implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int callbackId;

    public DialogButtonHandler(final MainActivity activity, final int callbackId) {
        this.callbackId = callbackId;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface _dialog, final int _which) {
        final MainActivity a = activity;
        // Ids 0 to 6 each map to one handler; any other id, not only 7, runs onModerDeleteConfirm,
        // so an unexpected id reaches the delete handler.
        switch(callbackId) {
            case 0:
                MainActivity.onEmailConfirm(a, _dialog, _which);
                break;
            case 1:
                MainActivity.onSignOutConfirm(a, _dialog, _which);
                break;
            case 2:
                MainActivity.onCloudLoadConfirm(a, _dialog, _which);
                break;
            case 3:
                MainActivity.onCloudLoadSaveChosen(a, _dialog, _which);
                break;
            case 4:
                MainActivity.onModerSendDecline(a, _dialog, _which);
                break;
            case 5:
                MainActivity.onModerSendConfirm(a, _dialog, _which);
                break;
            case 6:
                MainActivity.onModerDeclineConfirm(a, _dialog, _which);
                break;
            default:
                MainActivity.onModerDeleteConfirm(a, _dialog, _which);
                break;
        }
    }
}
