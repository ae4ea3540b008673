/*
 * Dialog button listener that holds no activity: callbackId picks a static MainActivity cancel
 * handler for ids 0 to 2, and any other id cancels the dialog itself.
 */
package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

public final class DialogButtonCallback implements DialogInterface.OnClickListener {

    public final int callbackId;

    public DialogButtonCallback(final int callbackId) {
        this.callbackId = callbackId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch(callbackId) {
            case 0:
                MainActivity.onEmailCancel(dialog, which);
                break;
            case 1:
                MainActivity.onSignOutCancel(dialog, which);
                break;
            case 2:
                MainActivity.onCloudDialogCancel(dialog, which);
                break;
            default:
                // cancel() also runs any cancel listener set on the dialog before it closes.
                dialog.cancel();
                break;
        }
    }
}
