package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The level maker and the player's own levels: from options, make a level with the tool strip, save
 * it, open it from the own-levels list, play, change, send and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelMakerTest {
    private GamePlayer game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    /** A fresh install with no one signed in and no level waiting for moderation. */
    private void start() {
        game = new GamePlayer(1080, 1920);
        // Cleared so the moderation test reads only the level it sends itself.
        game.activity.mDatabase.child("formoderlvl").setValue(null);
        game.frame();
    }

    private void screen(int s) {
        assertTrue("screen " + s + ": " + game.status(),
                game.waitFor(() -> game.renderer.gameState == s && !game.renderer.fading, 5000));
    }

    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    private void completed(int n) {
        Set<String> done = new HashSet<>();
        // Only the count matters; ids c0 to c44 stand for 45 completed levels.
        for (int i = 0; i < n; i++) done.add("c" + i);
        MainActivity.completelvlsid = done;
    }

    /** From the main menu through options to the maker, signing in as the game asks. */
    private void openMaker() {
        game.tap(50, 79);
        screen(6);
        completed(45);
        game.tap(25, 37);
        // Enough levels but nobody signed in: the maker stays shut.
        assertEquals("Sign in to make levels.", toast());
        game.signin("Ann");
        game.tap(25, 37);
        screen(3);
        game.dialog("yes"); // the maker tip
    }

    // A finger on the piece's centre, or a little above it at the bottom edge, where the maker's
    // group buttons are.
    private float grabY(Gear g) {
        // Example: a piece at y -2.3 is grabbed at -2.22.
        return GamePlayer.py(g.posY < -2.2 ? g.posY + 0.08 : g.posY);
    }

    /** Drags g with one finger so that it ends at (x, y) on the board (one-sided view, no zoom). */
    private void drag(Gear g, double x, double y) {
        float fx = GamePlayer.px(g.posX);
        float fy = grabY(g);
        // A drag moves a piece 3.2/90 of the board per percent of the view across, 5/80 down.
        float tx = fx + (float) ((x - g.posX) * 90 / 3.2);
        // Example: moving 1.0 across is 90 / 3.2 = 28.125 percent, and moving 1.5 up is 24
        // percent, subtracted because screen y grows downward.
        float ty = fy - (float) ((y - g.posY) * 16);
        game.down(fx, fy);
        // The drag is only valid if the finger lands on g itself.
        assertSame(g, Gear.activeGear);
        // Five equal steps of a fifth each, then the release at the end point.
        for (int i = 1; i <= 5; i++) game.move(fx + (tx - fx) * i / 5, fy + (ty - fy) * i / 5);
        game.up(tx, ty);
    }

    /** Holds g with one finger and taps the side button at height y with a second one. */
    private void side(Gear g, float y) {
        game.down(GamePlayer.px(g.posX), grabY(g));
        assertSame(g, Gear.activeGear);
        game.second(6.5f, y);
        game.up(GamePlayer.px(g.posX), grabY(g));
    }

    /** A swipe along the tool strip to the given tool. */
    private void tool(int mode) {
        while (game.renderer.settings.toolMode < mode) game.fling(60, 4, 40, 4);
        while (game.renderer.settings.toolMode > mode) game.fling(40, 4, 60, 4);
        assertEquals(mode, game.renderer.settings.toolMode);
    }

    /** A swipe along the tooth strip: right for fewer teeth. */
    private void teeth(int n) {
        while (Gear.toothChoice > n) game.fling(40, 10.5f, 60, 10.5f);
        while (Gear.toothChoice < n) game.fling(60, 10.5f, 40, 10.5f);
        assertEquals(n, Gear.toothChoice);
    }

    /** One finger on an empty spot, a second one adds a piece of the current tool. */
    private Gear place() {
        List<Gear> before = new ArrayList<>(Gear.allGears);
        double x = 0, y = 0;
        // A 4 by 10 grid: x -1.2, -0.4, 0.4, 1.2 and y from 1.6 down to -2.0 in 0.4 steps. When no
        // spot is free, the last one, (1.2, -2.0), is used.
        for (int i = 0; i < 40; i++) {
            x = -1.2 + 0.8 * (i % 4);
            y = 1.6 - 0.4 * (i / 4);
            boolean free = true;
            // Free means more than 1.5 radii plus 0.05 from every existing piece.
            for (Gear g : before) free &= Math.hypot(g.posX - x, g.posY - y) > g.radius * 1.5 + 0.05;
            if (free) break;
        }
        game.down(GamePlayer.px(x), GamePlayer.py(y));
        // The first finger must hit empty board, or it would hold a piece instead.
        assertNull(Gear.activeGear);
        game.second(50, 70);
        game.up(GamePlayer.px(x), GamePlayer.py(y));
        // Null when no piece was added; the one-motor test relies on that.
        for (Gear g : Gear.allGears) if (!before.contains(g)) return g;
        return null;
    }

    private static Gear ofType(int type) {
        for (Gear g : Gear.allGears) if (g.type == type) return g;
        return null;
    }

    private static List<String> myLevels() {
        return new ArrayList<>(MainActivity.prefs.getStringSet("mylevels", new HashSet<>()));
    }

    /** The maker's level of the job: a motor and a target apart, the player's gear off to the side. */
    private void makeLevel() {
        teeth(12);
        Gear motor = place();
        drag(motor, 0, 1.5);
        tool(2);
        teeth(12); // tool 1 on the way raised the teeth to 24
        drag(place(), 1.0, -1.5);
        tool(3);
        drag(place(), 0, 0.64);
    }

    private void save() {
        game.tap(91, 4);
        game.dialog("yes");
    }

    /** From a play or maker screen through the main menu and options to the own level in cell. */
    private void openMyLevel(int cell) {
        // State 4 is a play screen, which needs the pause overlay to reach the menu; from the
        // maker, back alone reaches it.
        if (game.renderer.gameState == 4) {
            game.back(); // pause
            game.tap(50, 16); // menu
        } else {
            game.back();
        }
        screen(1);
        game.tap(50, 79);
        screen(6);
        game.tap(75, 37);
        screen(7);
        // Cell x is 9 + 21.2 * cell, so cell 0 is at 9 and cell 1 at 30.2.
        game.tap(9 + 21.2f * cell, 18);
        screen(4);
    }

    @Test
    public void makesSavesReopensAndPlaysALevel() {
        start();
        openMaker();
        assertEquals(LevelMode.maker, game.activity.mode);
        makeLevel();
        assertEquals(3, Gear.allGears.size());
        save();
        // Saving empties the board.
        assertEquals(0, Gear.allGears.size());
        assertEquals(1, myLevels().size());

        openMyLevel(0);
        assertEquals(LevelMode.mylevel, game.activity.mode);
        assertEquals(3, Gear.allGears.size());
        assertFalse(MainActivity.gravity);
        assertFalse(Gear.autoPlay);
        Gear mine = ofType(0);
        assertEquals(1.0, mine.posX, 1e-9);
        assertEquals(-1.5, mine.posY, 1e-9);
        assertFalse(ofType(2).driven);

        // Between the motor and the target the player's gear turns it.
        drag(mine, 0, 1.07);
        assertTrue(game.waitFor(() -> game.activity.finish, 10000));
        assertTrue(ofType(2).driven);
        assertTrue(game.renderer.makerDone);

        // Restart puts the level back as it was saved.
        game.tap(50, 50);
        assertFalse(game.activity.finish);
        assertEquals(1.0, ofType(0).posX, 1e-9);
        assertEquals(-1.5, ofType(0).posY, 1e-9);
    }

    @Test
    public void headerFlagsAreWrittenAndReadBackByBothSaves() {
        start();
        openMaker();
        // The pieces come at random places (a drop onto another piece snaps back): each goes to
        // a fixed one, clear of the target's move below and of the column the player's gear falls in.
        tool(1); // the motor that spins down by itself: an online level
        Gear motor = place();
        assertTrue(Gear.autoPlay);
        drag(motor, 0, 1.5);
        tool(2);
        drag(place(), 1.0, -1.5);
        tool(3);
        drag(place(), -1, 1);
        game.tap(20, 4); // gravity
        assertTrue(MainActivity.gravity);
        save();
        String level = myLevels().get(0);
        String id = level.split(",")[0];
        // With both gravity and the self-spinning motor on, the header after the id must read
        // "0,3". The second save must keep the same header.
        assertTrue(level, level.startsWith(id + ",0,3@"));

        openMyLevel(0);
        assertEquals(id, game.activity.curlvlid);
        assertTrue(MainActivity.gravity);
        assertTrue(Gear.autoPlay);

        // With move-all on the target moves down; saving the change keeps both flags.
        game.tap(22, 4);
        drag(ofType(2), -1, -1);
        game.tap(91, 4);
        game.dialog("neutral");
        level = myLevels().get(0);
        assertTrue(level, level.startsWith(id + ",0,3@"));
        openMyLevel(0);
        assertTrue(MainActivity.gravity);
        assertTrue(Gear.autoPlay);
        assertEquals(-1, ofType(2).posX, 0.01);
        assertEquals(-1, ofType(2).posY, 0.01);
    }

    @Test
    public void gearstostringWritesEveryPieceSoThatItReadsBackRounded() {
        start();
        openMaker();
        teeth(12);
        Gear motor = place();
        drag(motor, -1.0, 1.5);
        // Example: the expected speed is 1 / 0.24 + 0.2, about 4.367.
        side(motor, 22); // faster
        tool(2);
        game.tap(73, 4); // powered arrows on
        game.tap(10, 97); // magnet group
        Gear arrow = place();
        assertTrue(arrow.powered);
        assertEquals(1, arrow.lockCount);
        // Positions with a fourth decimal check that the reopened level matches the rounded save
        // within 0.0005.
        drag(arrow, 0.9, -0.6408);
        side(arrow, 77); // layer 2
        game.tap(73, 4);
        game.tap(10, 97);
        tool(3);
        Gear target = place();
        drag(target, -0.5008, -1.7778);
        side(target, 22); // target rpm
        side(target, 22);
        tool(6);
        Gear rack = place();
        assertTrue(rack instanceof Rack);

        List<String> before = new ArrayList<>();
        for (Gear g : Gear.allGears) {
            // The save is compared with rounded values. The clockwise flag is counted only on
            // powered pieces, and speed only on type 1.
            before.add(piece(g, MainActivity.round(g.posX), MainActivity.round(g.posY), g.powered && g.spinsCw,
                    g.type == 1 ? MainActivity.round(g.angularSpeed) : 0));
        }
        assertEquals(2, arrow.layer);
        assertEquals(1.0f, target.speedRpm, 0);
        assertEquals(1 / 0.24 + 0.2, motor.angularSpeed, 1e-9);
        double[] at = {arrow.posX, arrow.posY, target.posX, target.posY};
        save();

        String record = myLevels().get(0);
        // One header and four pieces.
        assertEquals(5, record.split("@").length);
        openMyLevel(0);
        List<String> after = new ArrayList<>();
        for (Gear g : Gear.allGears) {
            after.add(piece(g, g.posX, g.posY, g.spinsCw, g.type == 1 ? g.angularSpeed : 0));
        }
        // Sorted, so the order of pieces after reopening does not matter.
        before.sort(null);
        after.sort(null);
        assertEquals(before, after);
        assertEquals(at[0], ofType(0).posX, 0.0005);
        assertEquals(at[1], ofType(0).posY, 0.0005);
        assertEquals(at[2], ofType(2).posX, 0.0005);
        assertEquals(at[3], ofType(2).posY, 0.0005);
    }

    private static String piece(Gear g, double x, double y, boolean cw, double speed) {
        return String.format(Locale.US, "%d %d %.3f %.3f %b %b %d %.1f %.3f %d", g.type, g.teeth, x, y, g.powered, cw,
                g.layer, g.speedRpm, speed, g.lockCount);
    }

    @Test
    public void aLevelHasOneMotorOnly() {
        start();
        openMaker();
        tool(1);
        Gear motor = place();
        assertTrue(Gear.autoPlay);
        tool(0);
        // A second motor is refused from either motor tool.
        assertNull(place());
        assertEquals("Only one motor per level.", toast());

        // Taking the motor away with the side button ends the online play; then one may be added.
        game.down(GamePlayer.px(motor.posX), grabY(motor));
        // The side button at height 50 removes the held piece.
        game.second(6.5f, 50);
        game.up(GamePlayer.px(motor.posX), grabY(motor));
        assertFalse(Gear.allGears.contains(motor));
        assertFalse(Gear.autoPlay);
        assertNotNull(place());
        tool(1);
        assertNull(place());
        assertFalse(Gear.autoPlay);
    }

    @Test
    public void aCrowdedBoardTakesOnlyASmallGearWhereOneFits() {
        start();
        // 12-tooth gears 0.8 apart leave no room for 24 teeth, only for 8 between them.
        for (int i = 0; i < 28; i++) Gear.allGears.add(new Gear(-1.2 + 0.8 * (i % 4), -2.4 + 0.8 * (i / 4), 0, 12));
        List<Gear> crowd = new ArrayList<>(Gear.allGears);
        int placed = 0;
        for (int i = 0; i < 200; i++) {
            // Null when no room is found; a 24-tooth request may come back smaller.
            Gear g = Gear.spawnGear(24, 0);
            if (g == null) continue;
            placed++;
            assertEquals(8, g.teeth);
            // Overlap is allowed up to 0.1.
            for (Gear other : crowd) assertTrue(Math.hypot(g.posX - other.posX, g.posY - other.posY) >= other.radius + g.radius - 0.1);
        }
        assertTrue(placed > 0);
    }

    @Test
    public void theMakerNeedsCompletedLevelsAndSignIn() {
        start();
        game.tap(50, 79);
        screen(6);
        completed(44);
        game.tap(25, 37);
        // 44 of the 45 needed.
        assertEquals("Available after 1 more levels.", toast());
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        completed(45);
        game.tap(25, 37);
        assertEquals("Sign in to make levels.", toast());
        // The mode stays unset until the maker opens.
        assertNull(game.activity.mode);
        game.signin("Ann");
        game.tap(25, 37);
        screen(3);
        assertEquals(LevelMode.maker, game.activity.mode);
    }

    @Test
    public void anOwnLevelIsSentToModerationOnce() {
        start();
        openMaker();
        makeLevel();
        save();
        openMyLevel(0);
        String id = game.activity.curlvlid;
        game.tap(91, 4);
        game.dialog("yes");
        assertTrue(game.activity.mylevelsend);
        Object[] got = new Object[1];
        game.activity.mDatabase.child("formoderlvl").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Delivers the single read of the sent node.
        game.frame();
        DataSnapshot sent = (DataSnapshot) got[0];
        assertEquals(id, sent.child("id").getValue());
        assertEquals("Ann", sent.child("nick").getValue());
        assertEquals(false, sent.child("gravity").getValue());
        assertEquals(false, sent.child("isonline").getValue());
        // Three pieces give three records.
        assertEquals(3, sent.child("gears").getValue().toString().split("@").length);

        // Sent is remembered: the button asks no more, also after reopening.
        Object asked = ShadowAlertDialog.getLatestDialog();
        game.tap(91, 4);
        // The same dialog object means no new one opened.
        assertSame(asked, ShadowAlertDialog.getLatestDialog());
        openMyLevel(0);
        assertTrue(game.activity.mylevelsend);
    }

    @Test
    public void deletingTheLastOwnLevelGoesBackToOptionsWhereTheListIsEmpty() {
        start();
        game.tap(50, 79);
        screen(6);
        game.tap(75, 37);
        // An empty list shows the toast and stays on options.
        assertEquals("You have no levels yet.", toast());
        assertEquals(6, game.renderer.gameState);

        openMaker();
        makeLevel();
        save();
        openMyLevel(0);
        game.back(); // pause
        game.tap(70, 67);
        game.dialog("yes");
        screen(6);
        assertEquals(0, myLevels().size());
        ShadowToast.reset();
        game.tap(75, 37);
        assertEquals("You have no levels yet.", toast());
        assertEquals(6, game.renderer.gameState);
    }
}
