package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int which;
    public final GameTouchHandler owner;

    public DialogDismissListener(GameTouchHandler gameTouchHandler, int i) {
        this.which = i;
        this.owner = gameTouchHandler;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int i = this.which;
        GameTouchHandler g = owner;
        switch (i) {
            case 0:
                g.activity.mysurf.hideSystemUi();
                break;
            case 1:
                g.activity.mysurf.hideSystemUi();
                break;
            case 2:
                g.activity.mysurf.hideSystemUi();
                break;
            case 3:
                g.activity.mysurf.hideSystemUi();
                break;
            case 4:
                g.activity.mysurf.hideSystemUi();
                break;
            default:
                g.activity.mysurf.hideSystemUi();
        }
    }
}
