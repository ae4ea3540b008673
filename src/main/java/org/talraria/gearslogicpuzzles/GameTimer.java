/*
 * Advances the game on each timer run. About once a second it checks for level completion. Each
 * run it ticks the gears: only the saved gears in game state 1, otherwise all gears, with an axis
 * move and a mesh and power pass when gravity or a magnet is on.
 */
package org.talraria.gearslogicpuzzles;

import android.os.SystemClock;

import java.util.TimerTask;

public final class GameTimer extends TimerTask {
    public final MainActivity activity;

    public GameTimer(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        long millis = SystemClock.uptimeMillis();
        // Fires once per 1000 ms of uptime: with oldmsec 5000, a run at 5999 skips this block, and
        // one at 6000 stores 6000 and adds one to lastshowadtimer.
        if (millis >= activity.oldmsec + 1000) {
            activity.oldmsec = millis;
            if (!activity.gamestop) {
                activity.checkcomplete();
            }
            activity.lastshowadtimer++;
        }
        if (!activity.gamestop && !Gear.activity.gamestop) {
            if (Gear.game.gameState == 1) {
                for (Gear g : Gear.savedGears) {
                    g.tick();
                }
            } else {
                // Every moved flag is cleared first, so the check after each tick sees only flags
                // set again during this pass.
                if (MainActivity.gravity | MainActivity.havemagnet) {
                    for (Gear g : Gear.allGears) {
                        g.moved = false;
                    }
                }
                for (Gear g : Gear.allGears) {
                    g.tick();
                    if ((MainActivity.gravity | MainActivity.havemagnet) && !g.moved) {
                        g.moveAlongAxis();
                    }
                }
                if (MainActivity.gravity | MainActivity.havemagnet) {
                    Gear.resolveMeshes();
                    Gear.propagatePower();
                }
            }
        }
    }
}
