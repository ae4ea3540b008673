/*
 * Turns raw touch events on the game surface into actions on MainActivity, GearsRenderer and the
 * shared Gear lists. onTouch first feeds every event to the scale detector. It then dispatches by
 * action to handleTouchDown, handleTouchUp, the move branch or the second-finger branches, and
 * passes the event to the gesture detector last. A press converts pixels to percent of the view
 * and hit-tests boxes chosen by the pause flag, open alerts and gameState; most buttons only set
 * an armed flag, and the release acts only when that flag is set and the finger is still inside
 * the same box. handleTouchUp then clears the flags and empties Gear.activeGear, so every gesture
 * starts fresh.
 */
package org.talraria.gearslogicpuzzles;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Random;

/**
 * Handles touches on the game surface: menus, level lists, the board and the level editor.
 * Screen positions are compared in percent of the view size.
 */
public final class GameTouchHandler implements View.OnTouchListener {
    public float zoomFactor;
    public final MainActivity activity;
    /**
     * Pack row under the current press in the pack list (gameState 9), computed as visible row
     * plus scroll offset; -1 means no row. The press sets it, the release uses it to open the
     * pack, and the release resets it to -1, so a value only lives between one press and its
     * release.
     */
    public int activePackIndex = -1;
    public final GearsRenderer board;
    /**
     * Latest touch position in percent of the view width, 0 at the left edge and 100 at the right;
     * boardY is the same measure from the top. Every hit box and canPlaceGear read these, so each
     * handler refreshes them before any test.
     */
    public float boardX;
    public float boardY;
    public final GestureDetector gestureDetector;
    /**
     * Armed flags such as this one are set on a press that lands in a button box and are read on
     * release together with the same box, then cleared at the end of handleTouchUp. A press that
     * slides off the button before lifting therefore does nothing.
     */
    public boolean resumeArmed;
    /**
     * Receives Gear.activeGear at the end of every release, just before that field is set to null,
     * so it holds the piece touched by the last finished gesture, or null.
     */
    public Gear heldPiece;
    /**
     * Set by canPlaceGear when the press hits the hint box and a hint exists; the release in
     * gameStates 2, 4 and 5 shows the hint only while it is set. Being static, it is shared by
     * every instance.
     */
    public static boolean hintArmed;
    /**
     * Static flags for the result screen: nextLevelTapped arms the centre next-level button and
     * resultToggleTapped marks a press on the finishVisible toggle; both are cleared on every
     * release.
     */
    public static boolean nextLevelTapped;
    public static boolean resultToggleTapped;
    public boolean nextPackTapped;
    public boolean achievementsTapped;
    public boolean leaderboardTapped;
    /**
     * Editor toggle for placing blocks with a random direction. Turning it on clears
     * MainActivity.gravity and btn_arrow, and turning either of those on clears it, so the magnet
     * is never on together with either of them after an editor press.
     */
    public static boolean magnetToggled;
    /**
     * Editor lock groups. Turning one on turns the other two off, so at most one is true; the
     * selected group becomes lockCount 1, 2 or 3 on gears and blocks spawned afterwards.
     */
    public static boolean group1Toggled;
    public static boolean group2Toggled;
    public static boolean group3Toggled;
    /**
     * Number of extra fingers down, incremented on each secondary pointer press and decremented on
     * each secondary release. Editor buttons and spawning react only when it is exactly 1, so a
     * third finger is ignored.
     */
    public int pointerCount;
    public float touchX;
    public float touchY;
    /**
     * Pixel position from the previous press or move event. Move events subtract the current
     * position from it to get the drag delta, so the press must set it, or the first move would
     * measure from a stale point.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Board coordinates of the last press, set only in handleTouchDown by mapping percent onto the
     * board's world span.
     */
    public float worldX;
    public float worldY;
    public boolean menuArmed;
    public boolean pauseMusicArmed;
    public boolean emailTapped;
    public boolean fastModeArmed;
    public boolean restartArmed;
    public boolean cloudSaveTapped;
    public boolean optionsArmed;
    public boolean playArmed;
    public boolean signInArmed;
    public boolean menuMusicArmed;
    public boolean detachArmed;
    public boolean rotateLeftArmed;
    public boolean layer1Armed;
    public boolean layer3Armed;
    public boolean layer2Armed;
    public boolean rotateRightArmed;
    public boolean deleteGearArmed;
    public boolean backTapArmed;
    public boolean pauseArmed;
    public boolean moveDownArmed;
    public boolean moveUpArmed;
    /**
     * Cleared at the start of every release; move events drag Gear.activeGear only while it is
     * true, so a release always ends a drag.
     */
    public boolean dragActive;
    /**
     * Kind of piece a second finger spawns on empty board space in the editor (gameState 3), used
     * as a switch value from 0 to 8; any other value spawns nothing.
     */
    public int toolMode;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Divisor for move deltas, starting at 1. A larger value makes the same finger travel move the
     * piece or the camera less, matching a zoomed-in view.
     */
    public float pinchScale;

    /**
     * Starts with zoomFactor 4, pinchScale 1 and the button flags off, then builds the gesture and
     * scale detectors with this handler passed to their listeners. Within this class, onTouch is
     * the only place that feeds events to them.
     */
    public GameTouchHandler(MainActivity mainActivity, GearsRenderer gearsRenderer) {
        this.zoomFactor = 4.0f;
        this.nextPackTapped = false;
        this.achievementsTapped = false;
        this.leaderboardTapped = false;
        this.resumeArmed = false;
        this.pauseArmed = false;
        this.moveUpArmed = false;
        this.moveDownArmed = false;
        this.backTapArmed = false;
        this.pinchScale = 1.0f;
        this.activity = mainActivity;
        this.board = gearsRenderer;
        this.gestureDetector = new GestureDetector(mainActivity, new FlingListener(this));
        this.scaleDetector = new ScaleGestureDetector(mainActivity, new ScaleListener(this));
    }

    /**
     * Handles the first finger going down. After refreshing the touch, percent and world
     * positions, a single if-chain picks the active overlay or screen: the pause overlay first,
     * then the extra-gear alert, then gameState 9, 1, 6, 7, 2, 3 and 4. The gameState 5 block
     * after the chain is a separate if, so it also runs when the pause overlay or the alert took
     * the press.
     */
    public final void handleTouchDown(MotionEvent event) {
        // Both fields are final, so this check gives the same answer on every call for a given
        // handler.
        if (this.activity == null || this.board == null) {
            return;
        }
        this.touchX = event.getX();
        this.touchY = event.getY();
        // pixelToPercentX and pixelToPercentY are multiplied by pixel coordinates to give percent of the view size,
        // so every hit box below is in the 0..100 range on both axes.
        this.boardX = this.board.pixelToPercentX * this.touchX;
        this.boardY = this.board.pixelToPercentY * this.touchY;
        // World mapping: boardX 0..100 becomes boardWidth*boardX/100 minus 1.6, scaled by the
        // scroll and zoom corrections; y is flipped so the top of the view is positive. With
        // boardWidth 3.2, no scroll and no correction, boardX 50 gives 0 and boardX 100 gives 1.6;
        // with boardHeight 5, boardY 0 gives 2.5 and boardY 100 gives -2.5.
        this.worldX = (1.0f - GearsRenderer.scrollOffset - this.board.zoomCorrectionX) * ((((Gear.boardWidth * this.boardX) / 100.0f) - 1.6f));
        this.worldY = (1.0f + GearsRenderer.scrollOffset - this.board.zoomCorrectionY) * (2.5f - ((Gear.boardHeight * this.boardY) / 100.0f));
        // Starting the move baseline here makes the first move delta measure from the press point.
        this.lastTouchX = this.touchX;
        this.lastTouchY = this.touchY;

        // While the pause overlay is up, only its buttons respond and the rest of the chain is
        // skipped. Resume and menu merely arm and act on release; levels, music, restart and email
        // act on the press itself.
        if (this.activity.gamestop) {
            // Levels button box: boardX 22..38 and boardY 40..60. It clears the pause, restores
            // full brightness and switches to screen state 7.
            if (Math.abs(this.boardX - 30.0f) < 8.0f && Math.abs(this.boardY - 50.0f) < 10.0f) {
                this.board.brightness = 1.0f;
                this.activity.gamestop = false;
                this.board.setScreenState(7);
            } else if (Math.abs(this.boardX - 70.0f) < 11.0f && Math.abs(this.boardY - 50.0f) < 9.0f) {
                this.resumeArmed = true;
            } else if (Math.abs(this.boardX - 50.0f) < 10.0f && Math.abs(this.boardY - 16.0f) < 10.0f) {
                // Menu box is boardX 40..60 and boardY 6..26; the release leaves the pause and
                // goes to screen state 1.
                this.menuArmed = true;
            } else if (Math.abs(this.boardX - 30.0f) < 8.0f && Math.abs(this.boardY - 32.0f) < 10.0f) {
                // The music toggle runs on the press itself.
                this.activity.touchmusic();
                this.pauseMusicArmed = true;
            } else if (Math.abs(this.boardX - 70.0f) < 8.0f && Math.abs(this.boardY - 67.0f) < 10.0f) {
                // Restart leaves the pause first, then restarts according to the screen: gameState
                // 2 restarts the built-in level, gameState 4 outside mylevel mode reloads userlvls
                // at curlvl, and gameState 4 in mylevel mode asks for confirmation. In any other
                // state the press only clears the pause.
                this.restartArmed = true;
                this.board.brightness = 1.0f;
                this.activity.gamestop = false;
                if (this.board.gameState == 2) {
                    restartLevel();
                    this.activity.showtoastauthor();
                } else if (this.board.gameState == 4 && this.activity.mode != LevelMode.mylevel) {
                    this.activity.reset();
                    this.activity.startUSERlvl(MainActivity.userlvls.get(MainActivity.curlvl));
                    this.activity.showtoastauthor();
                } else if (this.board.gameState == 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    // Each listener gets a number that selects its action; within each listener
                    // class, every dialog in this file passes a different number.
                    builder.setMessage(R.string.restartmylevel).setNegativeButton(android.R.string.no, new DialogButtonCallback(3)).setPositiveButton(android.R.string.yes, new DialogClickListener(this, 4)).setOnDismissListener(new DialogDismissListener(this, 2));
                    builder.create().show();
                }
            } else if (Math.abs(this.boardX - 30.0f) < 8.0f && Math.abs(this.boardY - 67.0f) < 10.0f) {
                // Email acts on the press; emailTapped is cleared again on release.
                this.emailTapped = true;
                this.activity.sendemail();
            }

        } else if (this.activity.isalertExtra) {
            if (Math.abs(this.boardX - (!this.board.hasTwoSides ? 68 : 63)) < 8.0f && Math.abs(this.boardY - 59.0f) < 5.0f) {
                this.activity.makeextragear();
            } else if (Math.abs(this.boardX - (!this.board.hasTwoSides ? 29 : 34)) < 8.0f && Math.abs(this.boardY - 59.0f) < 5.0f) {
                this.activity.isalertExtra = false;
            }
        } else if (this.board.gameState == 9) {
            this.activePackIndex = -1;
            // A press counts as a row press unless the list rests at its top (listTop within 0.3
            // of topOffset) and the press is on the top-centre box, boardX 42..58 and boardY
            // 2..14; that box then returns to screen state 1.
            if (Math.abs(this.board.listTop - this.board.topOffset) >= 0.3f || Math.abs(this.boardX - 50.0f) >= 8.0f || Math.abs(this.boardY - 8.0f) >= 6.0f) {
                // Count how many rows the list is scrolled away from its top
                double position = this.board.listTop;
                int offset = 0;
                // Each step adds aspectRatio, one row height in list units, until the position
                // lines up with topOffset within 0.1. Example: listTop two row heights less than
                // topOffset gives offset 2. The cap stops the loop after 21 steps when the two
                // never line up.
                while (Math.abs(position - this.board.topOffset) > 0.10000000149011612) {
                    position += this.board.aspectRatio;
                    offset++;
                    if (offset > 20) {
                        break;
                    }
                }
                // Six visible rows, centred at boardY 16.5, 33, 49.5, 66, 82.5 and 99. For
                // example, row 2 with offset 3 selects pack index 5.
                for (int row = 0; row < 6; row++) {
                    // Rows are tested in the column centred at boardX 85, or 74 on two-sided
                    // layouts, within 10 percent. Row centres are 16.5 apart and each box is 12
                    // high, so at most one row matches.
                    if (Math.abs(this.boardX - (this.board.hasTwoSides ? 74 : 85)) < 10.0f && Math.abs(this.boardY - ((row + 1) * 16.5f)) < 6.0f) {
                        this.activePackIndex = row + offset;
                        // The bound check keeps taps on empty rows past the end of packlist from
                        // reading outside the list. activePackIndex still keeps the out-of-range
                        // value, and the release handler checks it against packlist as well.
                        if (this.activePackIndex < this.activity.packlist.size()) {
                            this.activity.activepack = this.activity.packlist.get(this.activePackIndex);
                        }
                    }
                }
            } else {
                this.board.setScreenState(1);
            }
        } else if (this.board.gameState == 1) {
            // On this screen every button only arms; the release performs play, options, sign-in
            // or music.
            if (Math.abs(this.boardX - 50.0f) < 27.0f && Math.abs(this.boardY - 58.0f) < 8.0f) {
                this.playArmed = true;
            } else if (Math.abs(this.boardX - 50.0f) < 21.0f && Math.abs(this.boardY - 79.0f) < 6.0f) {
                this.optionsArmed = true;
            } else if (Math.abs(this.boardX - (this.board.hasTwoSides ? 71 : 77)) < 7.0f && Math.abs(this.boardY - 89.0f) < 6.0f) {
                this.signInArmed = true;
            } else if (Math.abs(this.boardX - (this.board.hasTwoSides ? 28 : 20)) < 7.0f && Math.abs(this.boardY - 89.0f) < 6.0f) {
                this.menuMusicArmed = true;
            }
        } else if (this.board.gameState == 6) {
            if (Math.abs(this.boardX - 50.0f) < 7.0f && Math.abs(this.boardY - 87.0f) < 5.0f) {
                // Opens the address stored in the mypack string with a view intent, on the press.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.activity.getString(R.string.mypack)));
                this.activity.startActivity(intent);
            } else if (Math.abs(this.boardX - (this.board.hasTwoSides ? 15 : 10)) < 7.0f && Math.abs(this.boardY - 8.0f) < 5.0f) {
                this.backTapArmed = true;
            } else if (Math.abs(this.boardX - 50.0f) < 32.0f && Math.abs(this.boardY - 22.0f) < 10.0f) {
                openUserLevelList();
            } else if (this.boardX > 3.0f && this.boardX < 48.0f && Math.abs(this.boardY - 37.0f) < 8.0f) {
                tryMakeLevel();
            } else if (this.boardX < 98.0f && this.boardX > 52.0f && Math.abs(this.boardY - 37.0f) < 8.0f) {
                this.activity.selflevellist();
            } else if (Math.abs(this.boardX - 78.0f) < 6.0f && Math.abs(this.boardY - 89.0f) < 5.0f) {
                this.cloudSaveTapped = true;
            } else if (Math.abs(this.boardX - 24.0f) < 7.0f && Math.abs(this.boardY - 89.0f) < 6.0f) {
                // Toggles programIndex between 1 and 0 and stores the choice under "battery_save"
                // so it lasts across launches. Leaving mode 1 is refused while the theme is 4;
                // only a toast is shown.
                this.fastModeArmed = true;
                if (this.board.programIndex == 1) {
                    if (this.board.theme == 4) {
                        Toast.makeText(this.activity, 2131952057, Toast.LENGTH_SHORT).show();
                    } else {
                        this.board.programIndex = 0;
                        MainActivity.prefs.edit().putInt("battery_save", 0).apply();
                        Toast.makeText(this.activity, R.string.skybattery, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.board.programIndex = 1;
                    MainActivity.prefs.edit().putInt("battery_save", 1).apply();
                    Toast.makeText(this.activity, R.string.skyfastmode, Toast.LENGTH_LONG).show();
                }
            } else if (this.board.theme != 0 && Math.abs(this.boardX - (!this.board.hasTwoSides ? 31 : 26)) < 5.0f && Math.abs(this.boardY - 55.0f) < 5.0f) {
                MainActivity.prefs.edit().putInt("battery_save", 0).apply();
                this.activity.settheme(0);
                this.board.applyStateScale();
            } else if (this.board.theme != 1 && Math.abs(this.boardX - 69.0f) < 5.0f && Math.abs(this.boardY - 55.0f) < 5.0f) {
                MainActivity.prefs.edit().putInt("battery_save", 0).apply();
                this.activity.settheme(1);
                this.board.applyStateScale();
            }
        } else if (this.board.gameState == 7) {
            // Bottom strip of the level list, boardY above 87: the right button arms paging
            // forward and the left arms paging back. Any other press goes to lvllisttouchDOWN in
            // percent coordinates, paired with lvllisttouchUP on release.
            if (Math.abs(this.boardX - (this.board.hasTwoSides ? 70 : 79)) < 10.0f && this.boardY > 87.0f) {
                this.moveUpArmed = true;
            } else if (Math.abs(this.boardX - (this.board.hasTwoSides ? 30 : 21)) < 10.0f && this.boardY > 87.0f) {
                this.moveDownArmed = true;
            } else {
                this.activity.lvllisttouchDOWN(this.boardX, this.boardY);
            }
        } else if (this.board.gameState == 2) {
            // Result panel of a finished level. The top-right toggle shows or hides the panel, and
            // the other buttons respond only while finishVisible is true. With stampBursts set,
            // the box at 80,71 runs tryhard and takes precedence over the leaderboard box it
            // overlaps; without it, the centre box at 50,70 restarts the level.
            if (this.activity.finish) {
                if (Math.abs(this.boardX - 90.0f) < 10.0f && Math.abs(this.boardY - 4.0f) < 6.0f) {
                    this.resultToggleTapped = true;
                    this.board.finishVisible = !this.board.finishVisible;
                } else if (this.board.finishVisible) {
                    if (Math.abs(this.boardX - 50.0f) < 15.0f && Math.abs(this.boardY - 50.0f) < 11.0f) {
                        this.nextLevelTapped = true;
                    } else if (this.board.stampBursts && Math.abs(this.boardX - 80.0f) < 10.0f && Math.abs(this.boardY - 71.0f) < 6.0f) {
                        // Try-hard, restart, levels and share act on the press; next level,
                        // leaderboard, achievements and next pack only arm and act on release.
                        this.activity.stat_tryhardbtntouch();
                        this.activity.tryhard();
                    } else if (Math.abs(this.boardX - 50.0f) < 12.0f && Math.abs(this.boardY - 70.0f) < 7.0f) {
                        if (!this.board.stampBursts) {
                            this.activity.stat_restartbtntouch();
                            this.activity.reset();
                            this.activity.showads();
                            this.activity.startlvl();
                        }
                    } else if (Math.abs(this.boardX - 15.0f) < 11.0f && Math.abs(this.boardY - 50.0f) < 10.0f) {
                        this.board.brightness = 1.0f;
                        this.activity.gamestop = false;
                        this.board.setScreenState(7);
                    } else if (Math.abs(this.boardX - 76.0f) < 9.0f && Math.abs(this.boardY - 50.0f) < 10.0f) {
                        this.activity.stat_sharebtntouch();
                        this.activity.shareresult();
                    } else if (!this.board.isBusy && Math.abs(this.boardX - 77.0f) < 9.0f && Math.abs(this.boardY - 70.0f) < 8.0f) {
                        this.leaderboardTapped = true;
                    } else if (!this.board.isBusy && Math.abs(this.boardX - 22.0f) < 9.0f && Math.abs(this.boardY - 70.0f) < 8.0f) {
                        this.achievementsTapped = true;
                    } else if (this.board.animating && Math.abs(this.boardX - 80.0f) < 10.0f && Math.abs(this.boardY - 86.0f) < 6.0f) {
                        this.nextPackTapped = true;
                    }
                }
            } else {
                // Layer buttons on the left edge (boardX below 13): layers 1, 2 and 3 at boardY
                // 85, 77 and 69 while canunlock is false, and detach at 62 while it is true. They
                // apply to the active gear, or else the last selected one, only when its direction
                // is 0; the release performs the change.
                if (this.activity.havesloy) {
                    Gear layerTarget = Gear.activeGear != null ? Gear.activeGear : Gear.lastSelected;
                    if (layerTarget != null && layerTarget.direction == 0) {
                        if (MainActivity.canunlock && this.boardX < 13.0f && Math.abs(this.boardY - 62.0f) < 5.0f) {
                            this.detachArmed = true;
                        } else if (!MainActivity.canunlock && this.boardX < 13.0f && Math.abs(this.boardY - 85.0f) < 5.0f) {
                            this.layer1Armed = true;
                        } else if (!MainActivity.canunlock && this.boardX < 13.0f && Math.abs(this.boardY - 77.0f) < 5.0f) {
                            this.layer2Armed = true;
                        } else if (!MainActivity.canunlock && this.boardX < 13.0f && Math.abs(this.boardY - 69.0f) < 5.0f) {
                            this.layer3Armed = true;
                        }
                    }
                }
                // Extra gear button
                if (this.activity.extragear > 0 && this.activity.mode == LevelMode.classic && Math.abs(this.boardX - 40.0f) < 5.0f && this.boardY < 7.0f && MainActivity.curlvl > 1) {
                    enableExtraGear();
                } else if (Math.abs(this.boardX - (!this.board.hasTwoSides ? 9 : this.board.isSolved ? 16 : 11)) >= 6.0f || this.boardY >= 6.0f) {
                    if (canPlaceGear()) {
                        Gear.selectAt(this.boardX, this.boardY);
                    }
                } else {
                    this.pauseArmed = true;
                }
            }
        } else if (this.board.gameState == 3) {
            // Level editor. The three lock-group toggles sit at boardX 10, 23 and 32 above boardY
            // 94. The top strip holds gravity, canmoveall, magnet, arrow, a dialog at boardX 7 and
            // the check at 91. Any other press selects a piece.
            if (Math.abs(this.boardX - 10.0f) < 4.0f && this.boardY > 94.0f) {
                this.group1Toggled = !this.group1Toggled;
                if (this.group1Toggled) {
                    this.group2Toggled = false;
                    this.group3Toggled = false;
                }
            } else if (Math.abs(this.boardX - 23.0f) < 4.0f && this.boardY > 94.0f) {
                this.group2Toggled = !this.group2Toggled;
                if (this.group2Toggled) {
                    this.group1Toggled = false;
                    this.group3Toggled = false;
                }
            } else if (Math.abs(this.boardX - 32.0f) < 4.0f && this.boardY > 94.0f) {
                this.group3Toggled = !this.group3Toggled;
                if (this.group3Toggled) {
                    this.group2Toggled = false;
                    this.group1Toggled = false;
                }
            } else if (Math.abs(this.boardX - 20.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                // gravity and the magnet tool are mutually exclusive. So are the magnet tool and
                // btn_arrow, which the buttons below enforce.
                MainActivity.gravity = !MainActivity.gravity;
                if (MainActivity.gravity) {
                    this.magnetToggled = false;
                }
            } else if (Math.abs(this.boardX - 33.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                // canmoveall lets pieces be dragged even when affectedByGravity is false; the move
                // handler checks it together with the editing screens.
                MainActivity.canmoveall = !MainActivity.canmoveall;
                if (MainActivity.canmoveall) {
                    Toast.makeText(this.activity, 2131952119, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.activity, 2131952120, Toast.LENGTH_LONG).show();
                }
            } else if (Math.abs(this.boardX - 67.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                this.magnetToggled = !this.magnetToggled;
                if (this.magnetToggled) {
                    MainActivity.gravity = false;
                    MainActivity.btn_arrow = false;
                }
            } else if (Math.abs(this.boardX - 73.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                MainActivity.btn_arrow = !MainActivity.btn_arrow;
                if (MainActivity.btn_arrow) {
                    this.magnetToggled = false;
                }
            } else if (Math.abs(this.boardX - 7.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(this.activity.getResources().getString(R.string.test)).setNegativeButton(android.R.string.no, new DialogButtonCallback(5)).setPositiveButton(android.R.string.yes, new DialogClickListener(this, 5)).setOnDismissListener(new DialogDismissListener(this, 3));
                builder.create().show();
            } else if (Math.abs(this.boardX - 91.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                // Counts pieces of type 1, 2 and 0 on the board. The confirmation dialog opens
                // only if all three types are present; for example, two type 0 and one type 1 but
                // no type 2 gives ggear 0 and only the rundontcheat toast.
                int bcol = 0;
                int ggear = 0;
                int mgear = 0;
                for (Gear g : Gear.allGears) {
                    if (g.type == 1) {
                        mgear++;
                    }
                    if (g.type == 2) {
                        ggear++;
                    }
                    if (g.type == 0) {
                        bcol++;
                    }
                }
                if (ggear == 0 || mgear == 0 || bcol == 0) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.rundontcheat), Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
                    alert.setTitle(R.string.cheat_sure_title).setMessage(R.string.cheat_sure_message).setIcon(R.drawable.icon).setNegativeButton(android.R.string.no, new DialogButtonCallback(6)).setPositiveButton(android.R.string.yes, new DialogClickListener(this, 6)).setOnDismissListener(new DialogDismissListener(this, 4));
                    alert.create().show();
                }
            } else {
                Gear.selectAt(this.boardX, this.boardY);
            }
        } else if (this.board.gameState == 4) {
            // Own level in mylevel mode. After finishing, the pause box, a centre restart box
            // (armed, acted on release) and the publish box at 92,4 respond. Before finishing,
            // pause, canmoveall at 22,4 and publish at 91,4 respond, and other presses select a
            // piece. Publishing asks only while mylevelsend is false.
            if (this.activity.mode == LevelMode.mylevel) {
                if (this.activity.finish) {
                    if (Math.abs(this.boardX - (!this.board.hasTwoSides ? 9 : this.board.isSolved ? 16 : 11)) < 6.0f && this.boardY < 6.0f) {
                        this.pauseArmed = true;
                    } else if (Math.abs(this.boardX - 50.0f) < 6.0f && Math.abs(this.boardY - 50.0f) < 7.0f) {
                        this.restartArmed = true;
                    } else if (Math.abs(this.boardX - 92.0f) < 5.0f && Math.abs(this.boardY - 4.0f) < 5.0f && !this.activity.mylevelsend) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
                        alert.setTitle(R.string.mylevelispublish_title).setMessage(R.string.mylevelispublish_faq).setIcon(R.drawable.icon).setNegativeButton(android.R.string.no, new DialogButtonCallback(7)).setPositiveButton(android.R.string.yes, new DialogClickListener(this, 0)).setNeutralButton(R.string.all_details, new DialogClickListener(this, 1)).setOnDismissListener(new DialogDismissListener(this, 0));
                        alert.create().show();
                    }
                } else {
                    if (Math.abs(this.boardX - (!this.board.hasTwoSides ? 9 : this.board.isSolved ? 16 : 11)) < 6.0f && this.boardY < 6.0f) {
                        this.pauseArmed = true;
                    } else if (Math.abs(this.boardX - 22.0f) < 5.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                        MainActivity.canmoveall = !MainActivity.canmoveall;
                        if (MainActivity.canmoveall) {
                            Toast.makeText(this.activity, 2131952119, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this.activity, 2131952120, Toast.LENGTH_LONG).show();
                        }
                    } else if (Math.abs(this.boardX - 91.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                        if (!this.activity.mylevelsend) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
                            alert.setTitle(R.string.mylevelispublish_title).setMessage(R.string.mylevelispublish_faq).setIcon(R.drawable.icon).setNegativeButton(android.R.string.no, new DialogButtonCallback(4)).setPositiveButton(android.R.string.yes, new DialogClickListener(this, 2)).setNeutralButton(R.string.all_details, new DialogClickListener(this, 3)).setOnDismissListener(new DialogDismissListener(this, 1));
                            alert.create().show();
                        }
                    } else {
                        Gear.selectAt(this.boardX, this.boardY);
                    }
                }
            } else if (this.activity.finish) {
                // The centre button needs a connection. It sets GearsRenderer.pendingAction to 4
                // before switching to screen state 4, the same order the next-level release uses
                // with values 1 and 0. Offline, only a toast appears.
                if (Math.abs(this.boardX - 50.0f) < 10.0f && Math.abs(this.boardY - 50.0f) < 12.0f) {
                    if (this.activity.isOnline()) {
                        GearsRenderer.pendingAction = 4;
                        this.activity.showads();
                        this.activity.showtoastnextuserlvl();
                        this.board.setScreenState(4);
                    } else {
                        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.network_problems), Toast.LENGTH_SHORT).show();
                    }
                } else if (Math.abs(this.boardX - 90.0f) < 10.0f && Math.abs(this.boardY - 4.0f) < 6.0f) {
                    this.resultToggleTapped = true;
                    this.board.finishVisible = !this.board.finishVisible;
                }
            } else {

                // Unfinished user level: the same pause-or-place split as gameState 2, without the
                // press-time layer and extra-gear buttons.
                if (Math.abs(this.boardX - (!this.board.hasTwoSides ? 9 : this.board.isSolved ? 16 : 11)) >= 6.0f || this.boardY >= 6.0f) {
                    if (canPlaceGear()) {
                        Gear.selectAt(this.boardX, this.boardY);
                    }
                } else {
                    this.pauseArmed = true;
                }
            }
        }
        // The canmoveall toggle at 20,4 and the exit to the level list at 90,5 require
        // canPlaceGear, which in moder mode refuses the box boardX 46..54 in the top strip. In
        // moder mode, 78,4 clears modersenddialog and calls modersendlvl(1), and 31,5 calls
        // modersendlvl(-1).
        if (this.board.gameState == 5) {
            if (canPlaceGear()) {
                if (Math.abs(this.boardX - 20.0f) < 4.0f && Math.abs(this.boardY - 4.0f) < 5.0f) {
                    MainActivity.canmoveall = !MainActivity.canmoveall;
                    if (MainActivity.canmoveall) {
                        Toast.makeText(this.activity, 2131952119, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this.activity, 2131952120, Toast.LENGTH_LONG).show();
                    }
                } else if (Math.abs(this.boardX - 90.0f) < 5.0f && Math.abs(this.boardY - 5.0f) < 5.0f) {
                    this.board.setScreenState(7);
                }
            }
            // Top-left corner, boardX below 8 and boardY below 7: reset and reload the level at
            // curlvl, from moderlvls in moder mode and from userlvls otherwise.
            if (this.boardX < 8.0f && this.boardY < 7.0f) {
                this.activity.reset();
                if (this.activity.mode == LevelMode.moder) {
                    this.activity.startUSERlvl(MainActivity.moderlvls.get(MainActivity.curlvl));
                } else {
                    this.activity.startUSERlvl(MainActivity.userlvls.get(MainActivity.curlvl));
                }
            } else if (this.activity.mode == LevelMode.moder) {
                if (Math.abs(this.boardX - 78.0f) < 5.0f && Math.abs(this.boardY - 4.0f) < 3.0f) {
                    this.activity.modersenddialog = false;
                    this.activity.modersendlvl(1);
                } else if (Math.abs(this.boardX - 31.0f) < 5.0f && Math.abs(this.boardY - 5.0f) < 5.0f) {
                    this.activity.modersendlvl(-1);
                } else {
                    Gear.selectAt(this.boardX, this.boardY);
                }
            }
        }
    }

    /**
     * Handles the last finger lifting. Positions are refreshed in percent only, not in world
     * units. Each screen re-checks the box of the button armed on the press and runs its action;
     * then every press flag is cleared and the active gear is handed to heldPiece, so nothing
     * armed survives into the next gesture.
     */
    public final void handleTouchUp(MotionEvent event) {
        // Dropping dragActive first means no later move event can keep dragging after the finger
        // is up.
        this.dragActive = false;
        this.touchX = event.getX();
        this.touchY = event.getY();
        this.boardX = this.board.pixelToPercentX * this.touchX;
        this.boardY = this.board.pixelToPercentY * this.touchY;
        // Resume only clears the pause; menu also moves to screen state 1. The release boxes match
        // the press boxes exactly.
        if (this.activity.gamestop) {
            if (this.resumeArmed && Math.abs(this.boardX - 70.0f) < 11.0f && Math.abs(this.boardY - 50.0f) < 9.0f) {
                this.board.brightness = 1.0f;
                this.activity.gamestop = false;
            } else if (this.menuArmed && Math.abs(this.boardX - 50.0f) < 10.0f && Math.abs(this.boardY - 16.0f) < 10.0f) {
                this.board.brightness = 1.0f;
                this.activity.gamestop = false;
                this.board.setScreenState(1);
            }
        } else if (this.board.gameState == 9) {
            // snapScroll runs on every release here, so a dragged list always settles.
            this.board.snapScroll();
            // The pack opens only when the pressed row is inside packlist and activepack is set
            // and unlocked; the bound check covers rows past the end.
            if (this.activePackIndex > -1 && this.activePackIndex < this.activity.packlist.size() && this.activity.activepack != null && this.activity.activepack.isUnlocked()) {
                LevelEntry.loadFirstPackPage();
                this.activity.cangonextpack = false;
                // completelvlsid is the static collection of completed level ids; when it is empty
                // the pack starts at its first level.
                if (MainActivity.completelvlsid.size() == 0) {
                    MainActivity.curlvl = 0;
                    this.activity.curlvlid = this.activity.activepack.levelIds.get(0);
                    this.activity.showads();
                    this.activity.startlvl();
                    this.activity.showtoastauthor();
                } else if (this.activity.activepack.completedCount >= this.activity.activepack.levelCount) {
                    this.board.nextStage = 7;
                    this.board.exiting = true;
                    this.board.fading = true;
                } else {
                    // Start the first level of the pack that is not completed yet
                    int index = 0;
                    Iterator<String> it = this.activity.activepack.levelIds.iterator();
                    while (it.hasNext()) {
                        String levelid = it.next();
                        if (!MainActivity.completelvlsid.contains(levelid)) {
                            MainActivity.curlvl = index;
                            this.activity.curlvlid = levelid;
                            this.activity.showads();
                            this.activity.startlvl();
                            this.activity.showtoastauthor();
                            break;
                        }
                        index++;
                    }
                }
            }
            this.activePackIndex = -1;
            // Arrow buttons at boardX 36 and 63 near the bottom scroll by one row height plus 0.1
            // in either direction, and snapScroll aligns the list again.
            if (Math.abs(this.boardX - 36.0f) < 6.0f && Math.abs(this.boardY - 88.0f) < 6.0f) {
                this.board.scrollBy(this.board.aspectRatio + 0.1f);
                this.board.snapScroll();
            } else if (Math.abs(this.boardX - 63.0f) < 6.0f && Math.abs(this.boardY - 88.0f) < 6.0f) {
                this.board.scrollBy(-this.board.aspectRatio - 0.1f);
                this.board.snapScroll();
            }
            this.moveDownArmed = false;
            this.moveUpArmed = false;
        } else if (this.board.gameState == 6) {
            // Back and cloud save act only if the press armed them and the finger is still inside
            // the box.
            if (this.backTapArmed && Math.abs(this.boardX - (this.board.hasTwoSides ? 15 : 10)) < 7.0f && Math.abs(this.boardY - 8.0f) < 5.0f) {
                this.backTapArmed = false;
                this.activity.onBackPressed();
            } else if (this.cloudSaveTapped && Math.abs(this.boardX - 78.0f) < 6.0f && Math.abs(this.boardY - 89.0f) < 5.0f) {
                this.activity.cloudsaveloaddialog();
            }
            this.cloudSaveTapped = false;
            this.optionsArmed = false;
        } else if (this.board.gameState == 1) {
            // Play opens the first level for a new player (isnew) and the pack list otherwise;
            // options fade to screen state 6 through nextStage. The music box on release is 8 wide
            // against 7 on the press, so a slight slide still counts.
            if (this.playArmed && Math.abs(this.boardX - 50.0f) < 27.0f && Math.abs(this.boardY - 58.0f) < 8.0f) {
                if (!this.activity.isnew) {
                    this.activity.gotopacklist();
                } else {
                    this.activity.startfirstlevel();
                }
            } else if (this.optionsArmed && Math.abs(this.boardX - 50.0f) < 21.0f && Math.abs(this.boardY - 79.0f) < 6.0f) {
                this.board.nextStage = 6;
                this.board.exiting = true;
                this.board.fading = true;
            } else if (this.signInArmed && Math.abs(this.boardX - (this.board.hasTwoSides ? 71 : 77)) < 7.0f && Math.abs(this.boardY - 89.0f) < 6.0f) {
                // Sign-in toggles: a signed-in player is signed out; otherwise the sign-in intent
                // starts.
                if (this.activity.isSignedIn()) {
                    this.activity.signOutclicked();
                } else {
                    this.activity.startSignInIntent();
                }
            } else if (this.menuMusicArmed && Math.abs(this.boardX - (this.board.hasTwoSides ? 28 : 20)) < 8.0f && Math.abs(this.boardY - 89.0f) < 6.0f) {
                this.activity.touchmusic();
            }
            this.playArmed = false;
            this.optionsArmed = false;
            this.menuMusicArmed = false;
        } else if (this.board.gameState == 7) {
            // Pages hold 35 levels. Example: pageIndex 0 and levelCount 50 gives 35 < 50, so a
            // classic pack loads its next page; at pageIndex 1, 70 is not below 50 and the later
            // conditions decide. Outside classic mode, the page index itself advances against the
            // size of LevelEntry.levels.
            if (this.moveUpArmed && Math.abs(this.boardX - (this.board.hasTwoSides ? 70 : 79)) < 10.0f && this.boardY > 87.0f) {
                if (this.activity.mode == LevelMode.classic && this.activity.activepack != null && (this.board.pageIndex * 35) + 35 < this.activity.activepack.levelCount) {
                    LevelEntry.loadNextPackPage();
                    this.activity.checkcangonextpack();
                } else if ((this.board.pageIndex * 35) + 35 < LevelEntry.levels.size()) {
                    this.board.pageIndex++;
                    this.activity.checkcangonextpack();
                } else if (this.activity.cangonextpack && this.activity.mode == LevelMode.classic) {
                    this.activity.gonewpack();
                }
            } else if (this.moveDownArmed && Math.abs(this.boardX - (this.board.hasTwoSides ? 30 : 21)) < 10.0f && this.boardY > 87.0f) {
                // Paging back stops at page 0; from there classic mode returns to the pack list
                // and other modes to screen state 6.
                if (this.board.pageIndex > 0) {
                    this.board.pageIndex--;
                    this.activity.cangonextpack = false;
                } else if (this.activity.mode == LevelMode.classic) {
                    this.activity.gotopacklist();
                } else {
                    this.board.setScreenState(6);
                }
            } else {
                this.activity.lvllisttouchUP(this.boardX, this.boardY);
            }
        } else if (this.board.gameState == 2 || this.board.gameState == 4 || this.board.gameState == 5) {
            // The hint box matches canPlaceGear: centre 23 on one-sided layouts, and 27 or 33 on
            // two-sided ones depending on isSolved, within 5 and above boardY 7.
            if (this.hintArmed && Math.abs(this.boardX - (!this.board.hasTwoSides ? 23 : !this.board.isSolved ? 27 : 33)) < 5.0f && this.boardY < 7.0f) {
                this.activity.showhint();
            } else if (this.activity.finish && this.board.gameState == 2) {
                if (Math.abs(this.boardX - 90.0f) < 10.0f && Math.abs(this.boardY - 4.0f) < 6.0f) {
                    this.resultToggleTapped = false;
                } else if (this.board.finishVisible) {
                    if (this.leaderboardTapped && Math.abs(this.boardX - 77.0f) < 9.0f && Math.abs(this.boardY - 70.0f) < 8.0f) {
                        this.activity.stat_leaderboardbtntouch();
                        this.activity.showLeaderboard();
                    } else if (this.achievementsTapped && Math.abs(this.boardX - 22.0f) < 9.0f && Math.abs(this.boardY - 70.0f) < 8.0f) {
                        this.activity.stat_achievebtntouch();
                        this.activity.showAchievements();
                    } else if (this.nextLevelTapped && Math.abs(this.boardX - 50.0f) < 13.0f && Math.abs(this.boardY - 50.0f) < 9.0f && !this.activity.checkvote()) {
                        this.activity.showads();
                        if (MainActivity.curlvl + 1 < this.activity.activepack.levelCount) {
                            GearsRenderer.pendingAction = 1;
                            this.board.setScreenState(2);
                        } else {
                            this.activity.checkcangonextpack();
                            if (this.activity.cangonextpack && this.activity.mode == LevelMode.classic) {
                                GearsRenderer.pendingAction = 0;
                                this.activity.gonewpack();
                            } else {
                                GearsRenderer.pendingAction = 1;
                                this.board.setScreenState(2);
                            }
                        }
                        this.activity.showtoastauthor();
                    }
                    // This is a separate if, but its box (boardY 80..92) lies below the other
                    // result buttons, so one release triggers at most one of them.
                    if (this.board.animating && this.nextPackTapped && Math.abs(this.boardX - 80.0f) < 12.0f && Math.abs(this.boardY - 86.0f) < 6.0f) {
                        this.activity.stat_nextpackbtntouch();
                        this.activity.gonewpack();
                    }
                }
            } else if (this.pauseArmed && Math.abs(this.boardX - (!this.board.hasTwoSides ? 9 : this.board.isSolved ? 16 : 11)) < 6.0f && this.boardY < 6.0f) {
                // Setting gamestop routes the next press to the pause overlay.
                this.activity.gamestop = true;
            } else if (this.activity.mode == LevelMode.mylevel && this.activity.finish) {
                if (this.pauseArmed && Math.abs(this.boardX - (!this.board.hasTwoSides ? 9 : this.board.isSolved ? 16 : 11)) < 6.0f && this.boardY < 6.0f) {
                    this.activity.gamestop = true;
                } else if (this.restartArmed && Math.abs(this.boardX - 50.0f) < 6.0f && Math.abs(this.boardY - 50.0f) < 7.0f) {
                    this.activity.reset();
                    this.activity.startMylevel();
                }
            }
            // Any drag of the active gear is closed before the layer buttons are applied.
            if (Gear.activeGear != null) {
                Gear.activeGear.finishDrag();
            }
            // Same target rule as the press: the active gear, or the last selected one when
            // nothing is active.
            Gear g = Gear.activeGear != null ? Gear.activeGear : Gear.lastSelected;
            if (g != null) {
                // After a layer change or detach, the piece's collisions and meshes are
                // recomputed, then power and meshes for the whole board, so the new layer takes
                // effect at once. Detach also sets canunlock false, so it works once until
                // canunlock is set again.
                if (!MainActivity.canunlock && this.layer1Armed && this.boardX < 13.0f && Math.abs(this.boardY - 85.0f) < 5.0f) {
                    g.setLayer(1);
                    g.collides(null);
                    g.meshNeighbours();
                    Gear.propagatePower();
                    Gear.resolveMeshes();
                } else if (!MainActivity.canunlock && this.layer2Armed && this.boardX < 13.0f && Math.abs(this.boardY - 77.0f) < 5.0f) {
                    g.setLayer(2);
                    g.collides(null);
                    g.meshNeighbours();
                    Gear.propagatePower();
                    Gear.resolveMeshes();
                } else if (!MainActivity.canunlock && this.layer3Armed && this.boardX < 13.0f && Math.abs(this.boardY - 69.0f) < 5.0f) {
                    g.setLayer(3);
                    g.collides(null);
                    g.meshNeighbours();
                    Gear.propagatePower();
                    Gear.resolveMeshes();
                } else if (MainActivity.canunlock && this.detachArmed && this.boardX < 13.0f && Math.abs(this.boardY - 62.0f) < 5.0f) {
                    MainActivity.canunlock = false;
                    g.detach();
                    g.collides(null);
                    g.meshNeighbours();
                    Gear.propagatePower();
                    Gear.resolveMeshes();
                }
            }
        } else if (this.board.gameState == 3 && Gear.activeGear != null) {
            Gear.activeGear.finishDrag();
        }
        // Clearing all press flags here, whatever the screen, keeps an armed button from firing on
        // a later release.
        this.detachArmed = false;
        this.layer1Armed = false;
        this.layer2Armed = false;
        this.layer3Armed = false;
        this.hintArmed = false;
        this.backTapArmed = false;
        this.resultToggleTapped = false;
        this.nextPackTapped = false;
        this.achievementsTapped = false;
        this.leaderboardTapped = false;
        this.resumeArmed = false;
        this.pauseArmed = false;
        this.moveUpArmed = false;
        this.moveDownArmed = false;
        this.fastModeArmed = false;
        this.signInArmed = false;
        this.restartArmed = false;
        this.emailTapped = false;
        this.activity.btn_mod3 = false;
        this.activity.btn_zmeyka = false;
        this.pauseMusicArmed = false;
        this.menuArmed = false;
        // The active gear moves to heldPiece and is cleared, so the next press has to select a
        // piece again.
        this.heldPiece = Gear.activeGear;
        Gear.activeGear = null;
        this.nextLevelTapped = false;
    }

    /**
     * Entry point for every touch event. The scale detector sees the event first, the action
     * switch runs next, and the gesture detector sees it last; returning true keeps the rest of
     * the gesture coming to this listener.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        System.currentTimeMillis();
        this.scaleDetector.onTouchEvent(event);
        // Action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 5 secondary pointer
        // down and 6 secondary pointer up. Other actions only reach the two detectors.
        switch (event.getActionMasked()) {
            case 0:
                handleTouchDown(event);
                break;
            case 1:
                handleTouchUp(event);
                // performClick lets accessibility services see the release as a click.
                view.performClick();
                // Every release clicks; MusicPlayer drops the click while the music plays.
                MusicPlayer.playSound(this.activity);
                break;
            case 2:
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.boardX = this.board.pixelToPercentX * this.touchX;
                this.boardY = this.board.pixelToPercentY * this.touchY;
                // The finger movement is converted to percent and then to world units. Dividing by
                // pinchScale keeps a zoomed-in drag following the finger. Example: one-sided
                // layout, 1.8 percent of movement with boardWidth 3.2 and pinchScale 1 gives 0.064
                // world units.
                float deltaBoardX = (this.lastTouchX - this.touchX) * this.board.pixelToPercentX;
                float deltaBoardY = (this.lastTouchY - this.touchY) * this.board.pixelToPercentY;
                float deltaWorldX = (deltaBoardX * Gear.boardWidth) / ((this.board.hasTwoSides ? 80.0f : 90.0f) * this.pinchScale);
                float deltaWorldY = (((Gear.boardHeight * deltaBoardY) / ((this.board.hasTwoSides ? 100.0f : 80.0f) * this.pinchScale)));
                // The pack list scrolls by the vertical world delta; nothing is dragged there.
                if (this.board.gameState == 9) {
                    this.board.scrollBy(deltaWorldY);
                } else if (Gear.activeGear != null && this.dragActive && this.board.gameState != 8) {
                    Gear g = Gear.activeGear;
                    if (g.direction == 0 || (g.direction > 0 && (this.board.gameState == 3 || this.activity.mode == LevelMode.mylevel || this.board.gameState == 5))) {
                        this.board.applyTransform((float) g.posX, (float) g.posY);
                        for (Gear ga : Gear.allGears) {
                            ga.dirty = false;
                        }
                        // The x delta is last minus current, so it is negated to follow the
                        // finger. y stays as it is, because screen y grows downward while board y
                        // grows upward.
                        deltaWorldX = -deltaWorldX;
                        // The piece moves only if affectedByGravity is set, or if canmoveall is on
                        // while editing (mylevel mode, state 3 or state 5).
                        if (g.affectedByGravity || (MainActivity.canmoveall && (Gear.activity.mode == LevelMode.mylevel || Gear.game.gameState == 3 || Gear.game.gameState == 5))) {
                            // While no move is pending, targetX and targetY record the position
                            // from before this move.
                            if (!g.pendingMove) {
                                g.targetX = g.posX;
                                g.targetY = g.posY;
                            }
                            g.posX += deltaWorldX;
                            g.posY += deltaWorldY;
                            LevelMode mod = Gear.activity.mode;
                            int t = g.teeth;
                            int gt = g.type;
                            // Keep the dragged piece inside the board
                            if (mod == LevelMode.maker || Gear.game.gameState == 5 || mod == LevelMode.mylevel) {
                                if (t == 72 || gt != 0) {
                                    if (gt == 5 || gt == 6) {
                                        if (g.posY - 0.1f < -2.5d) {
                                            g.posY = -2.4f;
                                        }
                                        if (g.posY + 0.1f > 2.5f) {
                                            g.posY = 2.4f;
                                        }
                                    } else if (t != 72) {
                                        if (g.posX < -1.6f) {
                                            g.posX = -1.6f;
                                        }
                                        if (g.posX > 1.6f) {
                                            g.posX = 1.6f;
                                        }
                                        if (g.posY < -2.5d) {
                                            g.posY = -2.5d;
                                        }
                                        if (g.posY > 2.5f) {
                                            g.posY = 2.5f;
                                        }
                                    }
                                } else {
                                    if (g.posX - g.radius < -1.6f) {
                                        g.posX = -1.6f + g.radius;
                                    }
                                    if (g.posX + g.radius > 1.6f) {
                                        g.posX = 1.6f - g.radius;
                                    }
                                    if (g.posY - g.radius < -2.5d) {
                                        g.posY = g.radius - 2.5f;
                                    }
                                    if (g.posY + g.radius > 2.5f) {
                                        g.posY = 2.5f - g.radius;
                                    }
                                }
                            } else if (gt == 0 && t != 72) {
                                if (g.posX - g.radius < -1.6f) {
                                    g.posX = -1.6f + g.radius;
                                }
                                if (g.posX + g.radius > 1.6f) {
                                    g.posX = 1.6f - g.radius;
                                }
                                if (g.posY - g.radius < -2.5d) {
                                    g.posY = g.radius - 2.5f;
                                }
                                if (g.posY + g.radius > 2.5f) {
                                    g.posY = 2.5f - g.radius;
                                }
                            }
                            // Pieces with 12 or 8 teeth, unless their type is 4 or 8, are further
                            // held within x -1.4..1.4.
                            if (t != 12 || (gt == 4 || gt == 8)) {
                                if (t == 8 && gt != 4 && gt != 8) {
                                    if (g.posX > 1.4f) {
                                        g.posX = 1.4f;
                                    } else if (g.posX < -1.4f) {
                                        g.posX = -1.4f;
                                    }
                                }
                            } else if (g.posX > 1.4f) {
                                g.posX = 1.4f;
                            } else if (g.posX < -1.4f) {
                                g.posX = -1.4f;
                            }
                            // Collisions are resolved for the moved piece, and a partnered piece
                            // then syncs its partners and checks collisions again after the sync.
                            // Partners inherit pendingMove, and meshNeighbours runs last, on the
                            // final position.
                            g.collides(null);
                            if (g.partnerA != null || g.partnerB != null) {
                                g.syncPartner(null);
                                g.collides(null);
                            }

                            if (g.partnerA != null)
                                g.partnerA.pendingMove = g.pendingMove;
                            if (g.partnerB != null)
                                g.partnerB.pendingMove = g.pendingMove;

                            g.meshNeighbours();
                        }
                        // Any drag in maker mode clears isLoaded and onetime.
                        if (this.activity.mode == LevelMode.maker) {
                            this.board.isLoaded = false;
                            this.activity.onetime = false;
                        }
                    }
                } else if (this.board.gameState == 2 || this.board.gameState == 4 || this.board.gameState == 3 || this.board.gameState == 5) {
                    // Pan the camera within its limits
                    if (this.board.panMinX != 0.0f) {
                        this.board.offsetX += deltaWorldX;
                        if (this.board.panMinX > this.board.offsetX) {
                            this.board.offsetX = this.board.panMinX;
                        }
                        if (this.board.panMaxX < this.board.offsetX) {
                            this.board.offsetX = this.board.panMaxX;
                        }
                        this.board.offsetY -= deltaWorldY;
                        if (this.board.panMinY > this.board.offsetY) {
                            this.board.offsetY = this.board.panMinY;
                        }
                        if (this.board.panMaxY < this.board.offsetY) {
                            this.board.offsetY = this.board.panMaxY;
                        }
                    } else {
                        this.board.offsetX = 0.0f;
                        this.board.offsetY = 0.0f;
                    }
                    // The eye sits at the offset at height eyeZ and looks at the same x and y at
                    // depth -5 - eyeZ, so panning shifts the view without tilting it.
                    Matrix.setLookAtM(GearsRenderer.viewMatrix, 0, this.board.offsetX, this.board.offsetY, this.board.eyeZ, this.board.offsetX, this.board.offsetY, -5.0f - this.board.eyeZ, 0.0f, 1.0f, 0.0f);
                }
                // Every move updates the baseline, whichever branch ran, so the next delta covers
                // only new movement.
                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
                break;
            // Second finger down. Its position is read from pointer index 1, and buttons react
            // only when it is the only extra finger. While the first finger holds a gear, the
            // left-edge column arms layer, detach, delete or rotate buttons; in the editor with no
            // gear held, the second finger spawns a piece.
            case 5: {
                this.pointerCount++;
                float pointerX = this.board.pixelToPercentX * event.getX(1);
                float pointerY = this.board.pixelToPercentY * event.getY(1);
                if (this.board.gameState == 2 && this.activity.havesloy) {
                    // In play, the buttons need an active gear with direction 0, and here only
                    // activeGear counts, not lastSelected.
                    if (this.pointerCount == 1 && Gear.activeGear != null && Gear.activeGear.direction == 0) {
                        if (MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 62.0f) < 5.0f) {
                            this.detachArmed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 85.0f) < 5.0f) {
                            this.layer1Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 77.0f) < 5.0f) {
                            this.layer2Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 69.0f) < 5.0f) {
                            this.layer3Armed = true;
                        }
                    }
                } else if ((this.board.gameState == 4 || this.board.gameState == 5) && this.activity.havesloy) {
                    if (this.pointerCount == 1 && Gear.activeGear != null && Gear.activeGear.direction == 0) {
                        if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 85.0f) < 5.0f) {
                            this.layer1Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 77.0f) < 5.0f) {
                            this.layer2Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 69.0f) < 5.0f) {
                            this.layer3Armed = true;
                        } else if (MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 62.0f) < 5.0f) {
                            this.detachArmed = true;
                        }
                    }
                } else if (this.board.gameState == 3 && this.pointerCount == 1) {
                    if (Gear.activeGear != null) {
                        // Delete needs a piece with no partners, at boardY 50 on the left edge.
                        // rotateRight at boardY 22 and rotateLeft at 32 apply to type 2 pieces
                        // without 72 teeth and to type 1 pieces.
                        if (Gear.activeGear.partnerA == null && Gear.activeGear.partnerB == null && pointerX < 13.0f && Math.abs(pointerY - 50.0f) < 5.0f) {
                            this.deleteGearArmed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 85.0f) < 5.0f) {
                            this.layer1Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 77.0f) < 5.0f) {
                            this.layer2Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 69.0f) < 5.0f) {
                            this.layer3Armed = true;
                        } else if (MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 62.0f) < 5.0f) {
                            this.detachArmed = true;
                        } else if (Gear.activeGear.type == 2 && Gear.activeGear.teeth != 72) {
                            if (pointerX < 13.0f && Math.abs(pointerY - 22.0f) < 5.0f) {
                                this.rotateRightArmed = true;
                            } else if (pointerX < 13.0f && Math.abs(pointerY - 32.0f) < 5.0f) {
                                this.rotateLeftArmed = true;
                            }
                        } else if (Gear.activeGear.type == 1) {
                            if (pointerX < 13.0f && Math.abs(pointerY - 22.0f) < 5.0f) {
                                this.rotateRightArmed = true;
                            } else if (pointerX < 13.0f && Math.abs(pointerY - 32.0f) < 5.0f) {
                                this.rotateLeftArmed = true;
                            }
                        }
                    } else {
                        // Second finger on an empty spot adds a piece of the selected tool
                        switch (this.toolMode) {
                            case 0:
                                boolean motorExists = false;
                                Iterator<Gear> gearsForMotor = Gear.allGears.iterator();
                                while (true) {
                                    if (!gearsForMotor.hasNext()) {
                                        break;
                                    } else if (gearsForMotor.next().type == 1) {
                                        motorExists = true;
                                    }
                                }
                                if (motorExists) {
                                    Toast.makeText(this.activity, this.activity.getString(R.string.toast_onemotor), Toast.LENGTH_SHORT).show();
                                    break;
                                } else {
                                    Gear spawnedMotor = Gear.spawnGear(Gear.toothChoice, 1);
                                    // When spawnGear returns null, nothing is added.
                                    if (spawnedMotor != null) {
                                        Gear.allGears.add(spawnedMotor);
                                        break;
                                    }
                                }
                                break;
                            case 1:
                                boolean motorExistsForStepper = false;
                                Iterator<Gear> gearsForStepper = Gear.allGears.iterator();
                                while (true) {
                                    if (!gearsForStepper.hasNext()) {
                                        break;
                                    } else if (gearsForStepper.next().type == 1) {
                                        motorExistsForStepper = true;
                                    }
                                }
                                if (motorExistsForStepper) {
                                    Toast.makeText(this.activity, this.activity.getString(R.string.toast_onemotor), Toast.LENGTH_SHORT).show();
                                    break;
                                } else {
                                    Gear spawnedStepper = Gear.spawnGear(Gear.toothChoice, 1);
                                    if (spawnedStepper != null) {
                                        Gear.allGears.add(spawnedStepper);
                                        Gear.autoPlay = true;
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                Gear spawnedGear = Gear.spawnGear(Gear.toothChoice, 0);
                                if (spawnedGear != null) {
                                    // With btn_arrow on, a new gear is powered and spins clockwise
                                    // when Math.random exceeds 0.49, about 51 percent of the time;
                                    // a lock group, if one is on, is applied as well.
                                    if (MainActivity.btn_arrow) {
                                        spawnedGear.powered = true;
                                        spawnedGear.spinsCw = Math.random() > 0.49d;
                                    }
                                    if (this.group1Toggled) {
                                        spawnedGear.lockCount = 1;
                                    } else if (this.group2Toggled) {
                                        spawnedGear.lockCount = 2;
                                    } else if (this.group3Toggled) {
                                        spawnedGear.lockCount = 3;
                                    }
                                    Gear.allGears.add(spawnedGear);
                                    break;
                                }
                                break;
                            case 3:
                                Gear spawnedBlock = Gear.spawnGear(Gear.toothChoice, 2);
                                // Blocks take at most one extra option, checked in the order
                                // arrow, magnet, lock group. They go into removedGears as well as
                                // allGears; delete removes them from both, and the rotateLeft scan
                                // reads removedGears.
                                if (spawnedBlock != null) {
                                    if (MainActivity.btn_arrow) {
                                        spawnedBlock.powered = true;
                                        spawnedBlock.spinsCw = Math.random() > 0.49d;
                                    } else if (this.magnetToggled && spawnedBlock.teeth != 72) {
                                        // With the magnet tool on, blocks without 72 teeth get a
                                        // random direction from 1 to 4, are unpowered, and set
                                        // havemagnet.
                                        spawnedBlock.direction = new Random().nextInt(4) + 1;
                                        spawnedBlock.powered = false;
                                        MainActivity.havemagnet = true;
                                    } else if (this.group1Toggled) {
                                        spawnedBlock.lockCount = 1;
                                    } else if (this.group2Toggled) {
                                        spawnedBlock.lockCount = 2;
                                    } else if (this.group3Toggled) {
                                        spawnedBlock.lockCount = 3;
                                    }
                                    Gear.allGears.add(spawnedBlock);
                                    Gear.removedGears.add(spawnedBlock);
                                    break;
                                }
                                break;
                            case 4:
                                Gear spawnedPiston = Gear.spawnGear(Gear.toothChoice, 3);
                                // Cases 4 to 8 insert at the front of allGears instead of
                                // appending.
                                if (spawnedPiston != null) {
                                    Gear.allGears.add(0, spawnedPiston);
                                    break;
                                }
                                break;
                            case 5:
                                Gear spawnedSpring = Gear.spawnGear(Gear.toothChoice, 4);
                                if (spawnedSpring != null) {
                                    Gear.allGears.add(0, spawnedSpring);
                                    break;
                                }
                                break;
                            case 6:
                                // Racks and bonus sprites use 72 teeth when toothChoice is 72 and
                                // 24 otherwise; racks are placed at the origin and bonus sprites
                                // at y 0.5.
                                Rack rack = new Rack(0.0d, 0.0d, Gear.toothChoice == 72 ? 72 : 24);
                                Gear.allGears.add(0, rack);
                                break;
                            case 7:
                                BonusSprite bonus = new BonusSprite(0.0d, 0.5d, Gear.toothChoice == 72 ? 72 : 24);
                                Gear.allGears.add(0, bonus);
                                break;
                            case 8:
                                Gear spawnedPiece = Gear.spawnGear(Gear.toothChoice, 8);
                                if (spawnedPiece != null) {
                                    Gear.allGears.add(0, spawnedPiece);
                                }
                                break;
                        }
                    }
                }
                // State 5 in moder mode has its own buttons: delete, and rotate for type 2 pieces
                // without 72 teeth and for type 1 pieces only while autoPlay is off. The layer and
                // detach buttons are checked separately, but their boxes lie at other heights, so
                // one finger arms flags from at most one of the two sets.
                if (this.board.gameState == 5 && this.pointerCount == 1 && this.activity.mode == LevelMode.moder) {
                    if (Gear.activeGear != null) {
                        if (Gear.activeGear.partnerA == null && Gear.activeGear.partnerB == null && pointerX < 13.0f && Math.abs(pointerY - 50.0f) < 5.0f) {
                            this.deleteGearArmed = true;
                        } else if (Gear.activeGear.type == 2 && Gear.activeGear.teeth != 72) {
                            if (pointerX < 13.0f && Math.abs(pointerY - 22.0f) < 5.0f) {
                                this.rotateRightArmed = true;
                            } else if (pointerX < 13.0f && Math.abs(pointerY - 32.0f) < 5.0f) {
                                this.rotateLeftArmed = true;
                            }
                        } else if (Gear.activeGear.type == 1 && !Gear.autoPlay) {
                            if (pointerX < 13.0f && Math.abs(pointerY - 22.0f) < 5.0f) {
                                this.rotateRightArmed = true;
                            } else if (pointerX < 13.0f && Math.abs(pointerY - 32.0f) < 5.0f) {
                                this.rotateLeftArmed = true;
                            }
                        }

                        if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 85.0f) < 5.0f) {
                            this.layer1Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 77.0f) < 5.0f) {
                            this.layer2Armed = true;
                        } else if (!MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 69.0f) < 5.0f) {
                            this.layer3Armed = true;
                        } else if (MainActivity.canunlock && pointerX < 13.0f && Math.abs(pointerY - 62.0f) < 5.0f) {
                            this.detachArmed = true;
                        }
                    }
                }
                break;
            }
            // Second finger up. An armed button acts only if this finger lifts inside the same
            // box; afterwards all second-finger flags are cleared and pointerCount drops by one.
            case 6: {
                float pointerX = this.board.pixelToPercentX * event.getX(1);
                float pointerY = this.board.pixelToPercentY * event.getY(1);
                Gear selected = Gear.activeGear;
                if (selected != null) {
                    Gear layerTarget = null;
                    if (this.deleteGearArmed && selected.partnerA == null && selected.partnerB == null && pointerX < 13.0f && Math.abs(pointerY - 50.0f) < 5.0f) {
                        // Deleting a type 1 piece turns off autoPlay, and the piece leaves both
                        // lists and activeGear. havemagnet is then ORed with whether any remaining
                        // piece has a positive direction.
                        if (Gear.activeGear.type == 1 && Gear.autoPlay) {
                            Gear.autoPlay = false;
                        }
                        Gear.removedGears.remove(Gear.activeGear);
                        Gear.allGears.remove(Gear.activeGear);
                        Gear.activeGear = null;
                        Iterator<Gear> remainingGears = Gear.allGears.iterator();
                        while (remainingGears.hasNext()) {
                            MainActivity.havemagnet |= remainingGears.next().direction > 0;
                        }
                    } else {
                        // rotateRight raises a type 2 speedRpm by 0.5 only while it is at most
                        // 19.5, so it tops out at 20. A type 1 piece gains 0.2 angularSpeed with
                        // no limit, and power is propagated.
                        if (selected.type == 2 && selected.teeth != 72 || (selected.type == 1 && !Gear.autoPlay)) {
                            if (this.rotateRightArmed && pointerX < 13.0f && Math.abs(pointerY - 22.0f) < 5.0f) {
                                if (selected.type == 2) {
                                    this.activity.haverpm = true;
                                    if (selected.speedRpm <= 19.5f) {
                                        selected.speedRpm += 0.5f;
                                    }
                                    selected.updateRingY();
                                } else if (selected.type == 1) {
                                    selected.angularSpeed += 0.2d;
                                    Gear.propagatePower();
                                }
                            } else if (this.rotateLeftArmed && pointerX < 13.0f && Math.abs(pointerY - 32.0f) < 5.0f) {
                                // rotateLeft lowers speedRpm by 0.5 while it is above 0.5; at 0.5
                                // or less it becomes 0 and haverpm is recomputed over
                                // removedGears. Example: 1.0 gives 0.5, and the next press gives 0
                                // and a rescan.
                                if (selected.type == 2) {
                                    if (selected.speedRpm > 0.5d) {
                                        selected.speedRpm -= 0.5f;
                                    } else {
                                        selected.speedRpm = 0.0f;
                                        this.activity.haverpm = false;
                                        Iterator<Gear> rpmCandidates = Gear.removedGears.iterator();
                                        while (rpmCandidates.hasNext()) {
                                            this.activity.haverpm = this.activity.haverpm || rpmCandidates.next().speedRpm > 0.0f;
                                        }
                                    }
                                    selected.updateRingY();
                                } else if (selected.type == 1) {
                                    selected.angularSpeed -= 0.2d;
                                    Gear.propagatePower();
                                }
                            }
                        }
                        // Only a piece that was not deleted can take a layer change or detach.
                        layerTarget = selected;
                    }

                    if (layerTarget != null) {
                        if (!MainActivity.canunlock && this.layer1Armed && pointerX < 13.0f && Math.abs(pointerY - 85.0f) < 5.0f) {
                            layerTarget.setLayer(1);
                        } else if (!MainActivity.canunlock && this.layer2Armed && pointerX < 13.0f && Math.abs(pointerY - 77.0f) < 5.0f) {
                            layerTarget.setLayer(2);
                        } else if (!MainActivity.canunlock && this.layer3Armed && pointerX < 13.0f && Math.abs(pointerY - 69.0f) < 5.0f) {
                            layerTarget.setLayer(3);
                        } else if (MainActivity.canunlock && this.detachArmed && pointerX < 13.0f && Math.abs(pointerY - 62.0f) < 5.0f) {
                            MainActivity.canunlock = false;
                            layerTarget.detach();
                        }
                    }
                }
                this.detachArmed = false;
                this.deleteGearArmed = false;
                this.rotateLeftArmed = false;
                this.rotateRightArmed = false;
                this.layer1Armed = false;
                this.layer2Armed = false;
                this.layer3Armed = false;
                this.pointerCount--;
                break;
            }
        }
        // The gesture detector receives every event after the switch, including a release that has
        // already cleared activeGear.
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Returns false when the touch hits the hint button (arming it if a hint is available).
     */
    public final boolean canPlaceGear() {
        // Outside moder mode, returns true unless the press is on the hint box (centre 23, or 27
        // or 33 by isSolved on two-sided layouts, within 5 and above boardY 7). In moder mode the
        // tested box is boardX 46..54 in the same strip. Example: one-sided layout, boardX 25 and
        // boardY 3 lie in the hint box, so the result is false.
        if (this.activity.mode == LevelMode.moder || (Math.abs(this.boardX - (!this.board.hasTwoSides ? 23 : !this.board.isSolved ? 27 : 33)) >= 5.0f || this.boardY >= 7.0f)) {
            if (this.activity.mode != LevelMode.moder || Math.abs(this.boardX - 50.0f) >= 4.0f || this.boardY >= 7.0f) {
                return true;
            }
        }
        // The hint is armed only if havehint is set, but false is returned either way, so callers
        // skip selection.
        if (this.activity.havehint) {
            this.hintArmed = true;
        }
        return false;
    }

    /**
     * Runs reset, showads and startlvl in that order, the same sequence the result screen uses for
     * its restart.
     */
    public final void restartLevel() {
        this.activity.reset();
        this.activity.showads();
        this.activity.startlvl();
    }

    public final void tryMakeLevel() {
        // makenewlvl needs 45 completed levels, counting built-in and user ones. Example: 30 and 5
        // completed shows onlineafter with 10 left.
        if (MainActivity.completelvlsid.size() + MainActivity.completeUSERlvlsid.size() >= 45) {
            if (this.activity.isSignedIn()) {
                this.activity.makenewlvl();
                // After makenewlvl, a tip dialog appears on the first two uses, counted under
                // tiplvlmaker in prefs; without sign-in, a toast asks the player to sign in and
                // the sign-in intent starts.
                int rat = MainActivity.prefs.getInt("tiplvlmaker", 0);
                if (rat < 2) {
                    MainActivity.prefs.edit().putInt("tiplvlmaker", rat + 1).apply();
                    AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                    adb.setIcon(R.drawable.icon).setMessage(R.string.generate_json_tip).setIcon(R.drawable.icon).setPositiveButton(android.R.string.ok, new DialogButtonCallback(8)).setOnDismissListener(new DialogDismissListener(this, 5));
                    adb.create().show();
                    return;
                }
                return;
            }
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.signinformakelevel), Toast.LENGTH_LONG).show();
            this.activity.startSignInIntent();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.onlineafter, 45 - (MainActivity.completelvlsid.size() + MainActivity.completeUSERlvlsid.size())), Toast.LENGTH_LONG).show();
    }

    public final void enableExtraGear() {
        // Only classic mode opens the extra-gear alert; the caller checks the same mode first.
        if (this.activity.mode == LevelMode.classic) {
            this.activity.isalertExtra = true;
        }
    }

    public final void openUserLevelList() {
        // User levels need 20 completed built-in levels and a connection. Example: 12 completed
        // shows onlineafter with 8. If the list is still null or empty, the download starts and
        // the list screen is not opened on this press.
        if (MainActivity.completelvlsid.size() >= 20) {
            if (this.activity.isOnline()) {
                if (MainActivity.userlvls == null || MainActivity.userlvls.size() == 0) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.downloadingalllevels), Toast.LENGTH_SHORT).show();
                    this.activity.loadnewuserlvlfrombase();
                    return;
                }
                this.activity.userlevellistshow();
                return;
            }
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.network_problems), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.onlineafter, 20 - MainActivity.completelvlsid.size()), Toast.LENGTH_LONG).show();
    }
}
