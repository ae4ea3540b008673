package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.yandex.mobile.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Helper gears, hints and stored solutions on the play screen, as a player meets them from the
 * start, with the real level packs (res/values/arrays.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class HintsHelpersTest {
    // The start pack's third level, 100003: a 24-tooth motor at (0, 1.6) and the 24-tooth gear
    // that must turn at (0, -1.13); the player's two 24-tooth gears wait at (-1, -1.9) and
    // (1, -1.9). Stood in a column between them, 0.91 apart, they mesh into one train.
    private static final double[] UPPER = {0, 0.69};
    /**
     * 0.91 apart in a column: the upper gear sits 1.6 - 0.91 = 0.69 below the motor, the lower one
     * 0.69 - 0.91 = -0.22, and the target 0.91 further down at -1.13.
     */
    private static final double[] LOWER = {0, -0.22};
    /**
     * The same two places as stored records after the first '@'; each reads back as layer 1 with
     * both flags 0, as "0.0,0.69,24,1,0,0".
     */
    private static final String LAYOUT = "@0,0.69,24@0,-0.22,24";

    private GamePlayer game;
    private MainActivity a;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    /** A fresh install whose database holds only what the test stores next. */
    private void start() {
        game = new GamePlayer(1080, 1920);
        a = game.activity;
        a.mDatabase.setValue(null);
        game.frame();
    }

    private void store(String path, String value) {
        DatabaseReference ref = a.mDatabase;
        // Each '/'-separated part is one child level, so "solution/100003/k1" is
        // child("solution").child("100003").child("k1").
        for (String key : path.split("/")) ref = ref.child(key);
        ref.setValue(value);
    }

    private void settle() {
        // Fails the test if the screen change has not finished within 5 seconds.
        assertTrue(game.waitFor(() -> !game.renderer.exiting && !game.renderer.fading, 5000));
    }

    /** Lets n seconds of the game's clock pass, each one counted by the game's own timer. */
    private void secondsPass(int n) {
        for (int i = 0; i < n; i++) {
            // The timer counts lastshowadtimer on once checkcomplete (and what it asked the
            // database) has returned.
            int before = a.lastshowadtimer;
            // Advances the main looper's clock by one second, which runs the game timer once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Waiting for the count keeps each second counted exactly once before the next one is
            // let pass.
            assertTrue(game.waitFor(() -> a.lastshowadtimer != before, 5000));
        }
        game.frame(); // delivers what the database answered
    }

    /** From the play screen: pause, the pause overlay's level list, the third cell. */
    private void openThirdLevel() {
        game.tap(9, 3);
        game.tap(30, 50);
        settle();
        assertEquals(7, game.renderer.gameState);
        // Level cells sit 21.2 apart from 9, so the third cell is at 9 + 2 * 21.2 = 51.4.
        game.tap(51.4f, 18);
        settle();
        assertEquals("100003", a.curlvlid);
    }

    /** The play screen's hint button; the rewarded ad plays to its end. */
    private void watchHint() {
        RewardedAd ad = a.mRewardedAd;
        game.tap(23, 3);
        // A shown ad is replaced by a new one, so a different reference proves the ad played.
        assertNotSame(ad, a.mRewardedAd);
    }

    /** The extra-gear button, then the alert's yes (68, 59) or no (29, 59). */
    private void askHelper(boolean yes) {
        game.tap(40, 3);
        assertTrue(a.isalertExtra);
        game.tap(yes ? 68 : 29, 59);
        assertFalse(a.isalertExtra);
    }

    /** Stands the two free gears of 100003 in the column; the timer records the completion. */
    private void solveThirdLevel() {
        // Cleared first so that only this completion can set it again.
        MainActivity.charscore = null;
        game.drag(-1, -1.9, UPPER[0], UPPER[1]);
        game.drag(1, -1.9, LOWER[0], LOWER[1]);
        // At most ten seconds, ending as soon as the score is in.
        for (int i = 0; i < 10 && MainActivity.charscore == null; i++) secondsPass(1);
        assertTrue(a.finish);
        assertTrue(game.waitFor(() -> MainActivity.charscore != null, 5000));
    }

    private static List<String> layout() {
        String[] out = new String[Gear.spareGears.size()];
        for (int i = 0; i < out.length; i++) {
            Gear g = Gear.spareGears.get(i);
            // Fields in the order x, y, teeth, layer, powered, clockwise, with both flags written
            // as 1 or 0.
            out[i] = g.posX + "," + g.posY + "," + g.teeth + "," + g.layer
                    + "," + (g.powered ? 1 : 0) + "," + (g.spinsCw ? 1 : 0);
        }
        return Arrays.asList(out);
    }

    private static HashSet<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void aPlayerGetsTheLocalHintAHelperGearAndTheStoredSolutionWhilePlaying() {
        start();
        store("solution/100003/k1", "first" + LAYOUT);
        store("solution/100003/k2", "second@1,1,12");
        game.tap(50, 58); // play: a new player starts at 100001, which has a local hint
        settle();
        assertEquals("100001", a.curlvlid);
        assertTrue(a.havehint);
        watchHint();
        assertTrue(a.showhint); // the renderer draws Gear.spareGears under the pieces now
        assertEquals(Collections.singletonList("0.0,0.3,24,1,0,0"), layout());

        openThirdLevel(); // no local hint and none stored: the hint waits
        assertFalse(a.havehint);
        assertFalse(a.showhint);
        int pieces = Gear.allGears.size();
        askHelper(true);
        // The helper is appended after the level's pieces, high on the board, with 8 teeth.
        assertEquals(pieces + 1, Gear.allGears.size());
        Gear helper = Gear.allGears.get(pieces);
        assertEquals(8, helper.teeth);
        assertEquals(0, helper.type);
        assertTrue(helper.posY > 1.85);
        // Three helpers per level; one has been used.
        assertEquals(2, a.extragear);

        // Thirty seconds without a hint: then the first stored solution becomes the hint.
        secondsPass(30);
        // Thirty seconds are not enough; the 31st brings the stored solution.
        assertEquals(30, a.sec);
        assertFalse(a.havehint);
        secondsPass(1);
        assertTrue(a.havehint);
        // Only k1's layout is used, and its label before the first '@' is dropped.
        assertEquals(Arrays.asList("0.0,0.69,24,1,0,0", "0.0,-0.22,24,1,0,0"), layout());
        watchHint();
        assertTrue(a.showhint);

        // The player follows it; the level counts one helper gear.
        solveThirdLevel();
        assertEquals(set("100003"), MainActivity.completelvlsid);
        // One helper used puts the level in the one-helper set, in memory and in the saved
        // preferences.
        assertEquals(set("100003"), MainActivity.use1helpgear);
        assertEquals(set("100003"), MainActivity.prefs.getStringSet("use1helpgear", null));
        assertTrue(MainActivity.use2helpgear.isEmpty() && MainActivity.use3helpgear.isEmpty());
    }

    @Test
    public void threeHelpersAtMostFromTheThirdLevelOnAndAReplayOnlyLowersTheTier() {
        start();
        game.tap(50, 58);
        settle();
        game.tap(40, 3); // the first two levels have no extra-gear button
        assertFalse(a.isalertExtra);
        openThirdLevel();
        int pieces = Gear.allGears.size();
        askHelper(false);
        game.tap(40, 3);
        // After a no, the button opens the alert again.
        game.back(); // back closes the alert, the game is not paused
        assertFalse(a.isalertExtra);
        assertFalse(a.gamestop);
        assertEquals(pieces, Gear.allGears.size());
        // A refused helper costs nothing.
        assertEquals(3, a.extragear);

        for (int i = 0; i < 3; i++) askHelper(true);
        assertEquals(0, a.extragear);
        game.tap(40, 3); // none left: the button is gone
        assertFalse(a.isalertExtra);
        assertEquals(pieces + 3, Gear.allGears.size());
        solveThirdLevel();
        assertEquals(set("100003"), MainActivity.use3helpgear);

        // Restarting gives back all three helpers.
        game.tap(50, 70); // the finish panel's restart: three helpers again
        settle();
        assertEquals(3, a.extragear);
        askHelper(true);
        solveThirdLevel();
        assertEquals(set("100003"), MainActivity.use1helpgear);
        // A replay with fewer helpers moves the level to the lower tier and out of the higher one.
        assertTrue(MainActivity.use3helpgear.isEmpty());

        game.tap(50, 70);
        settle();
        askHelper(true);
        askHelper(true);
        solveThirdLevel();
        // Two helpers after a one-helper result leave the level in the one-helper set.
        assertEquals(set("100003"), MainActivity.use1helpgear); // never raised
        assertTrue(MainActivity.use2helpgear.isEmpty());
        assertEquals(set("100003"), MainActivity.prefs.getStringSet("use1helpgear", null));
        assertTrue(MainActivity.prefs.getStringSet("use3helpgear", null).isEmpty());
    }

    @Test
    public void localHintsComeFromTheHintsArrayBeforeTheDatabase() {
        start();
        store("hint/100001", "100001@1,1,12");
        game.tap(50, 58);
        settle();
        // The stored hint for 100001 is ignored; the local layout wins.
        assertTrue(a.havehint);
        assertEquals(Collections.singletonList("0.0,0.3,24,1,0,0"), layout());

        // The layer pack's first level: records with a layer field.
        a.reset();
        // The eighth pack, whose first level is 100701.
        a.activepack = a.packlist.get(7);
        MainActivity.curlvl = 0;
        a.startlvl();
        settle();
        assertEquals("100701", a.curlvlid);
        assertTrue(a.havehint);
        assertEquals(Arrays.asList("-0.13,0.3,24,1,0,0", "-0.13,0.3,12,2,0,0"), layout());
    }

    @Test
    public void aLevelWithoutALocalHintTakesTheStoredOneWithoutItsMalformedRecords() {
        start();
        // A bad number, too few fields, a record too short, a bad layer: each skipped alone.
        store("hint/100003", "100003@0,0.69,24@zz,1,24@0,-0.22@1,2"
                + "@-0.5,1.2,12,2,1,1@0.5,1.2,12,1,1@0.2,0.2,8,x");
        game.tap(50, 58);
        settle();
        openThirdLevel();
        assertTrue(a.havehint);
        // A five-field record is kept, with the missing clockwise flag read as 0.
        assertEquals(Arrays.asList("0.0,0.69,24,1,0,0", "-0.5,1.2,12,2,1,1", "0.5,1.2,12,1,1,0"),
                layout());

        // The fourth level has none stored: the hint button does nothing.
        game.tap(9, 3);
        game.tap(30, 50);
        settle();
        game.tap(72.6f, 18);
        settle();
        assertEquals("100004", a.curlvlid);
        assertFalse(a.havehint);
        assertNull(Gear.spareGears);
        RewardedAd ad = a.mRewardedAd;
        game.tap(23, 3);
        assertFalse(a.showhint);
        // Without a hint no ad is shown, so the ad object stays the same.
        assertSame(ad, a.mRewardedAd);
    }

    @Test
    public void theSolutionIsAskedOnceAndOnlyWhenTheLevelHasNoHint() {
        start();
        store("solution/100001/k1", "s" + LAYOUT);
        game.tap(50, 58);
        settle();
        // Even past 31 seconds the stored solution does not replace a local hint.
        secondsPass(31); // 100001 has its local hint
        assertEquals(Collections.singletonList("0.0,0.3,24,1,0,0"), layout());

        openThirdLevel();
        secondsPass(31); // an empty solution node: still no hint
        assertFalse(a.havehint);
        assertNull(Gear.spareGears);
        store("solution/100003/k1", "s" + LAYOUT);
        // Stored after the level already asked, so nothing changes until the level starts again.
        secondsPass(3); // asked once per level start
        assertFalse(a.havehint);
        assertNull(Gear.spareGears);
    }
}
