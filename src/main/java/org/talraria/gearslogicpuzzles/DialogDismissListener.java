/*
 * Hides the system UI again after a dialog of the touch handler closes.
 */
package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int which;
    public final GameTouchHandler owner;

    public DialogDismissListener(GameTouchHandler owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Every branch, default included, makes the same call, so the stored which never changes
        // the outcome: any value hides the system UI through the game view.
        switch (this.which) {
            case 0:
                owner.activity.mysurf.hideSystemUi();
                break;
            case 1:
                owner.activity.mysurf.hideSystemUi();
                break;
            case 2:
                owner.activity.mysurf.hideSystemUi();
                break;
            case 3:
                owner.activity.mysurf.hideSystemUi();
                break;
            case 4:
                owner.activity.mysurf.hideSystemUi();
                break;
            default:
                owner.activity.mysurf.hideSystemUi();
        }
    }
}
