package org.talraria.gearslogicpuzzles;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting the game (Robolectric stands in for the device): builds
 * MainActivity, sizes the game surface, draws frames, lets the game's own timer run and plays
 * touches, as the launcher and the tests use it. It follows the game view on screen: a view that
 * the game puts there (settheme) gets its surface, is drawn and reported.
 */
public final class GamePlayer {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public GearsRenderer renderer;
    public final int width;
    public final int height;
    private long downTime;
    private float firstX, firstY;
    private CharSequence lastToast;
    private AlertDialog lastDialog;
    private static android.app.Application device;

    public GamePlayer(int width, int height) {
        // The game keeps its progress in static fields; each start here is a fresh install.
        MainActivity.completelvlsid = null;
        MainActivity.completeUSERlvlsid = null;
        MainActivity.iMAKElvlsid = null;
        MainActivity.use1helpgear = null;
        MainActivity.use2helpgear = null;
        MainActivity.use3helpgear = null;
        MainActivity.curlvl = -1;
        MainActivity.userlvls.clear();
        MainActivity.moderlvls.clear();
        MainActivity.btn_arrow = false;
        GameTouchHandler.magnetToggled = false;
        GameTouchHandler.group1Toggled = false;
        GameTouchHandler.group2Toggled = false;
        GameTouchHandler.group3Toggled = false;
        GearsRenderer.pendingAction = 0;
        Gear.toothChoice = 12;
        Gear.allGears.clear();
        Gear.removedGears.clear();
        Gear.activeGear = null;
        // The sign-in stand-in keeps its account for the whole JVM, like a device across installs;
        // each test (Robolectric gives it a new application) starts on a device with none.
        if (device != RuntimeEnvironment.getApplication()) {
            device = RuntimeEnvironment.getApplication();
            GoogleSignIn.getClient(device, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        }
        // The device's media player knows the game's sounds: a click lasts a tenth of a second, the
        // music an hour (Robolectric's looping player can stall its looper where a short tune restarts).
        DataSource music = DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 3600000 : 100, 0));
        this.width = width;
        this.height = height;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frame();
    }

    /** Runs what the UI thread has queued and draws one frame of the view on screen. */
    public void frame() {
        // Runs work queued before the frame; the idle after it runs what drawing posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The game can switch to a different view; its renderer gets the surface, at the host's
        // size, once when it first appears.
        if (renderer != activity.mysurf.renderer) {
            renderer = activity.mysurf.renderer;
            // No GL objects are passed; these renderer calls take null here.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game's timer (its own thread, every 30 ms) run for about ms, drawing frames. */
    public void waitMs(long ms) {
        // Runs in steps of 30 ms, so ms of 0 draws nothing and 31 runs two steps.
        for (long t = 0; t < ms; t += 30) {
            // A real sleep lets the timer thread run; idleFor then advances the looper's clock by
            // the same amount.
            sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            frame();
        }
    }

    /** Waits, as waitMs does, until the condition holds or ms pass; says whether it held. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        // The condition is checked before each wait and once more after the last one, so a
        // condition that is already true costs no wait.
        for (long t = 0; t < ms; t += 30) {
            if (condition.getAsBoolean()) return true;
            waitMs(30);
        }
        return condition.getAsBoolean();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event of a gesture carries the down time of its ACTION_DOWN, as MotionEvent
        // expects.
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // Percent to pixels: x 50 on a width of 1080 is 540.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x * width / 100f, y * height / 100f, 0);
        activity.mysurf.dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    private void touch2(int action, float x1, float y1, float x2, float y2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x1 * width / 100f;
        coords[0].y = y1 * height / 100f;
        coords[1].x = x2 * width / 100f;
        coords[1].y = y2 * height / 100f;
        // Two pointers, sharing the down time of the last single-finger down.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        activity.mysurf.dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    public void down(float x, float y) {
        firstX = x;
        firstY = y;
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void move(float x, float y) {
        // The first finger's point follows moves, so second() keeps it where it now is.
        firstX = x;
        firstY = y;
        // 16 ms of looper time between moves, about one frame, gives the gesture some speed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    public void up(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void tap(float x, float y) {
        down(x, y);
        up(x, y);
    }

    /** A second finger goes down and lifts again while the first one stays down. */
    public void second(float x, float y) {
        // Pointer index 1 goes into the action bits: the second finger changes.
        int index = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch2(MotionEvent.ACTION_POINTER_DOWN | index, firstX, firstY, x, y);
        touch2(MotionEvent.ACTION_POINTER_UP | index, firstX, firstY, x, y);
    }

    /** A quick swipe from one point to another, fast enough to be a fling. */
    public void fling(float x1, float y1, float x2, float y2) {
        down(x1, y1);
        for (int i = 1; i <= 4; i++) {
            // Four steps of 10 ms cover the whole swipe in 40 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        up(x2, y2);
    }

    /** Two fingers about the centre move apart (factor above 1) or together (below 1). */
    public void pinch(float factor) {
        // Wide enough apart that a factor down to 0.5 stays above Android's minimum scaling span.
        float span = 20f;
        down(50 - span, 50);
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50 - span, 50, 50 + span, 50);
        for (int i = 1; i <= 5; i++) {
            // The half-span grows evenly from span to span * factor: with a factor of 0.5 it goes
            // from 20 to 10 percent.
            float s = span * (1 + (factor - 1) * i / 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch2(MotionEvent.ACTION_MOVE, 50 - s, 50, 50 + s, 50);
        }
        float s = span * factor;
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50 - s, 50, 50 + s, 50);
        up(50 - s, 50);
    }

    public void back() {
        activity.onBackPressed();
        frame();
    }

    /** Presses a button of the dialog that is showing: yes, no or neutral. */
    public void dialog(String button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Any word other than yes or no presses the neutral button.
        int which = button.equals("yes") ? DialogInterface.BUTTON_POSITIVE
                : button.equals("no") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        dialog.getButton(which).performClick();
        frame();
    }

    /** Answers the sign-in screen that the game opened, as a player named name would. */
    public void signin(String name) {
        android.content.Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        activity.onActivityResult(9001, android.app.Activity.RESULT_OK, GoogleSignIn.resultFor(asked, name));
        frame();
    }

    /** Writes value at path in the game's database, as another player's app would. */
    public void server(String path, Object value) {
        activity.mDatabase.child(path).setValue(value);
        frame();
    }

    /** One line of the touch script; see README. */
    public void step(String line) {
        // A step with too few words throws ArrayIndexOutOfBoundsException.
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "tap": tap(f(w[1]), f(w[2])); break;
            case "down": down(f(w[1]), f(w[2])); break;
            case "move": move(f(w[1]), f(w[2])); break;
            case "up": up(f(w[1]), f(w[2])); break;
            case "second": second(f(w[1]), f(w[2])); break;
            case "fling": fling(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
            case "pinch": pinch(f(w[1])); break;
            case "back": back(); break;
            case "wait": waitMs(Long.parseLong(w[1])); break;
            case "dialog": dialog(w[1]); break;
            case "signin": signin(w[1]); break;
            // The split limit of 3 keeps the value whole, spaces included; it is stored as a
            // String.
            case "server": server(w[1], line.trim().split("\\s+", 3)[2]); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    /** Screen, mode, pack, level id, gear count, score digits, finished; then new toasts and dialogs. */
    public String status() {
        StringBuilder s = new StringBuilder();
        s.append("screen=").append(renderer.gameState)
                .append(" mode=").append(activity.mode)
                .append(" pack=").append(activity.activepack == null ? "-" : activity.activepack.name)
                .append(" level=").append(activity.curlvlid)
                .append(" gears=").append(Gear.allGears.size())
                .append(" score=").append(MainActivity.charscore == null ? "-" : new String(MainActivity.charscore))
                .append(" finished=").append(activity.finish);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Compared by reference, so the same toast is reported only once.
        if (toast != null && toast != lastToast) s.append(" toast=\"").append(toast).append('"');
        lastToast = toast;
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A dialog is reported once, and only while it is showing.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            CharSequence msg = shadowOf(dialog).getMessage();
            s.append(" dialog=\"").append(msg == null ? shadowOf(dialog).getTitle() : msg).append('"');
        }
        lastDialog = dialog;
        return s.toString();
    }

    /** Board units to percent of the view, as GameTouchHandler.handleTouchDown maps them back at zoom 1. */
    public static float px(double x) {
        // Board x from -1.6 to 1.6 maps to 0 to 100 percent: x 0 is 50.
        return (float) ((x + 1.6) / 3.2 * 100);
    }

    public static float py(double y) {
        // Board y from 2.5 down to -2.5 maps to 0 to 100 percent: y -1 is 70.
        return (float) ((2.5 - y) / 5 * 100);
    }

    /**
     * Drags the gear at board point (x, y) to (tx, ty) at zoom 1: the finger moves 28.125 percent
     * of the width and -16 percent of the height per board unit.
     */
    public void drag(double x, double y, double tx, double ty) {
        float fx = px(x), fy = py(y);
        float mx = (float) (28.125 * (tx - x)), my = (float) (-16 * (ty - y));
        down(fx, fy);
        // Six steps of moves, then the lift at the target.
        for (int i = 1; i <= 6; i++) move(fx + mx * i / 6, fy + my * i / 6);
        up(fx + mx, fy + my);
    }

    /** What the game's database holds at path, read as the game reads it. */
    public Object stored(String path) {
        Object[] value = {null};
        activity.mDatabase.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires during idle; if nothing is stored, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    public void close() {
        // Ends the activity in lifecycle order.
        controller.pause().stop().destroy();
    }
}
