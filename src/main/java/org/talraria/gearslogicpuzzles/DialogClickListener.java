package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

/**
 * One listener class serves several dialog buttons; the index given at construction picks the
 * action.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final GameTouchHandler owner;

    public DialogClickListener(GameTouchHandler gameTouchHandler, int i) {
        this.which = i;
        this.owner = gameTouchHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = this.which;
        GameTouchHandler g = owner;
        switch(i) {
            case 0:
                // Send and save cases differ only in whether the dialog is cancelled before or
                // after the action.
                dialogInterface.cancel();
                g.activity.sendmyleveltofirebase();
                break;
            case 1:
                g.activity.savechangesinmylevel();
                dialogInterface.cancel();
                break;
            case 2:
                dialogInterface.cancel();
                g.activity.sendmyleveltofirebase();
                break;
            case 3:
                g.activity.savechangesinmylevel();
                dialogInterface.cancel();
                break;
            case 4:
                g.activity.deletemylevel();
                g.activity.reset();
                // After a delete, an empty level list goes straight to screen 6 instead of opening
                // an empty list.
                if (g.activity.mylevels.size() == 0) {
                    g.board.setScreenState(6);
                } else {
                    g.activity.selflevellist();
                }
                dialogInterface.cancel();
                break;
            case 5:
                dialogInterface.cancel();
                g.activity.reset();
                g.activity.makenewlvl();
                break;
            // Index 6 and any unknown index both save to the player's levels.
            case 6:
            default:
                dialogInterface.cancel();
                g.activity.savetomylevels();
        }
    }
}
