/*
 * Runs one of several level actions when a dialog button is pressed. The branch is fixed by the
 * which given to the constructor, and the button index passed to onClick is not read. Each branch
 * closes the dialog and calls the activity through the owning touch handler.
 */
package org.talraria.gearslogicpuzzles;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Branch selector. 0 and 2 act alike, as do 1 and 3, and 6 or any unlisted value saves to my
     * levels.
     */
    public final int which;
    public final GameTouchHandler owner;

    public DialogClickListener(GameTouchHandler owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.which) {
            case 0:
                dialogInterface.cancel();
                owner.activity.sendmyleveltofirebase();
                break;
            case 1:
                owner.activity.savechangesinmylevel();
                dialogInterface.cancel();
                break;
            case 2:
                dialogInterface.cancel();
                owner.activity.sendmyleveltofirebase();
                break;
            case 3:
                owner.activity.savechangesinmylevel();
                dialogInterface.cancel();
                break;
            case 4:
                // The level is deleted and the activity reset, then the next screen follows from
                // what remains: with no levels left the board moves to screen state 6, otherwise
                // the level list is shown again.
                owner.activity.deletemylevel();
                owner.activity.reset();
                if (owner.activity.mylevels.size() == 0) {
                    owner.board.setScreenState(6);
                } else {
                    owner.activity.selflevellist();
                }
                dialogInterface.cancel();
                break;
            case 5:
                dialogInterface.cancel();
                owner.activity.reset();
                owner.activity.makenewlvl();
                break;
            case 6:
            default:
                dialogInterface.cancel();
                owner.activity.savetomylevels();
        }
    }
}
