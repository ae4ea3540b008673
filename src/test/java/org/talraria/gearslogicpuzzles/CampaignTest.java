package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The classic campaign as a player meets it: the main menu's Play, the pack list, the level
 * list, playing a level and the finish panel, on the real level packs.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    private GamePlayer game;

    @After
    public void tearDown() {
        // game stays null when a test fails before starting it; closing the host ends the activity
        // so the next test starts on a new one.
        if (game != null) game.close();
    }

    /** A player who has finished the given levels earlier (kept in the game's prefs). */
    private void startAs(String... done) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("gamepref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the set is on disk before the GamePlayer below builds
        // the activity that reads it.
        prefs.edit().putStringSet("completelvlsid", new HashSet<>(Arrays.asList(done))).commit();
        game = new GamePlayer(1080, 1920);
    }

    /** Draws frames until the screen switch (fade out, fade in) has ended. */
    private void settle() {
        assertTrue(game.waitFor(() -> !game.renderer.exiting && !game.renderer.fading, 5000));
    }

    private void play() {
        // Touch points are percent of the view's width and height; GamePlayer scales them to
        // pixels.
        game.tap(50, 58);
        settle();
    }

    /** The extra-gear button and the alert's yes: one helper gear. */
    private void helper() {
        game.tap(40, 3.5f);
        assertTrue(game.activity.isalertExtra);
        // The alert's yes is only pressed once the assertion above has shown the alert is up.
        game.tap(68, 59);
    }

    /**
     * Waits until the timer has finished the level and oncompletelvl has recorded it: the timer
     * counts lastshowadtimer on once checkcomplete has returned.
     */
    private void finished() {
        assertTrue(game.waitFor(() -> game.activity.finish, 6000));
        // finish turns true before oncompletelvl has recorded the level, so the test waits for one
        // more timer tick after it.
        int tick = game.activity.lastshowadtimer;
        assertTrue(game.waitFor(() -> game.activity.lastshowadtimer != tick, 3000));
        // One more frame runs what that tick queued on the UI thread before the test reads its
        // results.
        game.frame();
    }

    /** Lets about ms of game time pass with the level still open. */
    private void notFinished(long ms) {
        game.waitMs(ms);
        assertFalse(game.activity.finish);
    }

    private void startsLevel(String id) {
        // The id is the assertion's message, so a timeout names the level that failed to start.
        assertTrue(id, game.waitFor(() -> id.equals(game.activity.curlvlid)
                && game.renderer.gameState == 2, 5000));
        settle();
    }

    @Test
    public void aNewPlayerFinishesTheFirstLevelAndTheFinishPanelStartsTheNext() {
        game = new GamePlayer(1080, 1920);
        MainActivity a = game.activity;
        play();
        startsLevel("100001");
        game.drag(0, -1.5, 0, 0.3);
        finished();
        assertTrue(game.renderer.finishVisible);
        assertEquals(new HashSet<>(Arrays.asList("100001")),
                MainActivity.prefs.getStringSet("completelvlsid", null));
        assertEquals(1, a.activepack.completedCount);

        game.tap(50, 50); // next level
        startsLevel("100002");
        // curlvl counts from 0: the second level of the pack, 100002, is 1.
        assertEquals(1, MainActivity.curlvl);
        assertFalse(a.finish);
        assertEquals(4, Gear.allGears.size());
        assertTrue(LevelEntry.levels.get(0).completed);
        assertFalse(LevelEntry.levels.get(1).completed);
    }

    @Test
    public void helperTiersAndIdleGearsCountTowardTheScoreAndACleanSolveStaysClean() {
        startAs("100001", "100002", "100003");
        MainActivity a = game.activity;
        play();
        assertEquals(9, game.renderer.gameState);
        game.tap(85, 16.5f); // the start pack: its first level not done yet
        startsLevel("100004");
        // The motor and the 36-tooth target are 2.0 apart; the 30-tooth gear between them turns
        // it, the 12-tooth one stays idle.
        helper();
        helper();
        assertEquals(1, a.extragear);
        game.drag(0.9, -1.8, -0.255, -0.237);
        finished();
        assertEquals(4, a.activepack.completedCount);
        assertTrue(MainActivity.use2helpgear.contains("100004"));
        // One idle gear; the idle helpers are not counted.
        assertEquals(1, MainActivity.prefs.getInt("100004", 0));
        assertTrue(a.notuseset.contains("100004"));
        // 4 levels * 3 - tier 2 + 1 idle = 11, shown before this run's 3 and 1 are added.
        assertEquals("7", new String(MainActivity.charscore));
        // The bar runs from x 0 to 2, so 4 of 6 levels puts its right edge at 4 / 6 * 2, about
        // 1.333.
        assertEquals(4f / 6 * 2, a.progressBar.vertices[5], 1e-6); // 4 of the pack's 6

        game.tap(50, 70); // restart, no helpers: the tier goes, 2 helpers more left than before
        startsLevel("100004");
        game.drag(0.9, -1.8, -0.255, -0.237);
        finished();
        assertFalse(MainActivity.use2helpgear.contains("100004"));
        assertEquals("10", new String(MainActivity.charscore)); // 13 - 2 - 1
        assertEquals(2, a.extragear);

        game.tap(50, 70); // one helper after a clean solve: the level stays clean
        startsLevel("100004");
        helper();
        game.drag(0.9, -1.8, -0.255, -0.237);
        finished();
        assertFalse(MainActivity.use1helpgear.contains("100004"));
        assertEquals("12", new String(MainActivity.charscore)); // 13 - 0 - 1
        assertEquals(4, a.activepack.completedCount);
        assertEquals(4, MainActivity.completelvlsid.size());
    }

    @Test
    public void packsOpenAfterFiveOfThePreviousOrOneOfTheirOwn() {
        // Four of the start pack plus 100901, which belongs to the blue pack.
        startAs("100001", "100002", "100003", "100004", "100901");
        MainActivity a = game.activity;
        play();
        assertEquals(9, game.renderer.gameState);
        game.tap(85, 33); // square: 4 of start's 6 done, it needs 5
        // Time for a screen switch to begin, had the tap started one.
        game.waitMs(300);
        assertEquals(9, game.renderer.gameState);
        assertEquals(0, Gear.allGears.size());

        game.tap(85, 16.5f);
        startsLevel("100005");
        // Each target is 1.56 from the motor; a 24-tooth gear on the line between meshes both.
        game.drag(-1, -1.8, -0.583, 0.699);
        notFinished(2500); // one target turns, the other does not
        game.drag(1, 1.6, 0.583, -0.699);
        finished();
        assertEquals(5, a.activepack.completedCount);
        assertTrue(game.renderer.nextPackOpen);
        assertTrue(a.activepack.next.isUnlocked());
        game.tap(80, 86); // next pack
        startsLevel("100101");
        assertEquals("square", a.activepack.name);

        game.back(); // pause, then the main menu
        game.tap(50, 16);
        settle();
        play();
        assertEquals(9, game.renderer.gameState);
        // Scroll five rows (9 percent of the height each): art and blue come to rows 4 and 5.
        game.down(50, 80);
        // Five moves of 9 percent take the finger from 80 to 35, where it lifts.
        for (int i = 1; i <= 5; i++) game.move(50, 80 - 9 * i);
        game.up(50, 35);
        // Each tap on this spot scrolls the list one row further.
        game.tap(36, 88); // one row more: the last row is empty
        game.tap(85, 99); // an empty row opens nothing, not the pack opened before
        game.waitMs(300);
        assertEquals(9, game.renderer.gameState);
        assertEquals("100101", a.curlvlid);
        game.tap(63, 88);
        game.tap(85, 66); // art: none done in it or in layer before it
        game.waitMs(300);
        assertEquals(9, game.renderer.gameState);
        game.tap(85, 82.5f); // blue: one of its own is done
        startsLevel("100902");
        assertEquals("blue", a.activepack.name);
    }

    @Test
    public void aJammedOrWronglyTurningTrainLocksAndTheLevelWaits() {
        startAs("100302", "100601", "100603");
        play();
        game.tap(85, 66); // jam
        startsLevel("100301");
        // Between motor and target the gear also meshes the jam piece above it.
        game.drag(-0.9, -1.7, 0, 0.3);
        notFinished(3000);
        Gear target = Gear.removedGears.get(0);
        assertTrue(target.driven && target.locked);
        game.drag(0, 0.3, 0, 0.2); // 0.77 from the jam piece: free
        finished();
        assertFalse(target.locked);

        game.back();
        game.tap(50, 16);
        settle();
        play();
        game.tap(36, 88); // the list scrolls down a row at a time
        game.tap(36, 88);
        game.tap(85, 82.5f); // arrow
        startsLevel("100602");
        // The target must turn clockwise: three gears between it and the motor turn it the
        // other way.
        game.drag(-0.9, -1.7, -0.9, 0.97);
        game.drag(0.9, -1.7, 0.9, 0.97);
        game.drag(0, -0.9, 0, 1.47);
        notFinished(3000);
        target = Gear.removedGears.get(0);
        assertTrue(target.driven && target.locked);
        game.drag(0, 1.47, 0, -0.9); // two gears: the right way
        game.drag(-0.9, 0.97, -0.455, 0.8009);
        game.drag(0.9, 0.97, 0.455, 0.8009);
        finished();
        assertTrue(target.clockwise && !target.locked);
    }

    @Test
    public void theLevelListPagesByThirtyFiveAndHitsCellsOnPressAndRelease() {
        // A pack longer than a page, made of the first level under new ids.
        String[] levels = new String[40];
        String[] ids = new String[40];
        for (int i = 0; i < 40; i++) {
            ids[i] = String.valueOf(200001 + i);
            levels[i] = ids[i] + ",Alex Carter,0,0@-0.67,0.3,1,12@0.67,0.3,2,12@0,-1.5,0,24";
        }
        startAs(ids);
        MainActivity a = game.activity;
        a.packlist = new ArrayList<>();
        a.packlist.add(new PuzzlePack(0, "start", 0, levels, null));
        // The second level is marked as solved with two helpers, which its list cell must show.
        MainActivity.use2helpgear.add("200002");
        play();
        game.tap(85, 16.5f); // a finished pack opens its level list
        settle();
        assertEquals(7, game.renderer.gameState);
        // Only the first page's 35 entries are loaded before paging.
        assertEquals(35, LevelEntry.levels.size());
        assertEquals(2, LevelEntry.levels.get(1).helpGearCount);

        // Cells: 5 columns 21.2 apart from x 9, 7 rows 10 apart from y 18, each 12 by 10.
        game.down(9, 18);
        game.up(30.2f, 18); // released on another cell
        // With cells 12 wide centred 21.2 apart, column 1 covers 3 to 15 and column 2 covers 24.2
        // to 36.2, so 15.5 lies in neither.
        game.tap(15.5f, 18); // between two cells
        game.waitMs(300);
        assertEquals(7, game.renderer.gameState);

        game.tap(79, 93); // next page
        assertEquals(1, game.renderer.pageIndex);
        // After the next page the list holds all 40 entries.
        assertEquals(40, LevelEntry.levels.size());
        // Row 2, column 1 is page 2's cell 6, but page 2 has only 5 levels.
        game.tap(9, 28); // page 2, cell 6: past the last level
        game.waitMs(300);
        assertEquals(7, game.renderer.gameState);
        game.fling(20, 85, 80, 85); // a swipe to the right: a page back
        assertEquals(0, game.renderer.pageIndex);
        game.fling(80, 85, 20, 85); // to the left: the next page
        assertEquals(1, game.renderer.pageIndex);
        // x 51.4 is column 3, 9 + 2 * 21.2; page 2's cell 3 is index 37, id 200038.
        game.tap(51.4f, 18); // page 2, cell 3
        startsLevel("200038");
        assertEquals(37, MainActivity.curlvl);
        game.drag(0, -1.5, 0, 0.3);
        finished();
        game.tap(15, 50); // the finish panel's list: back on the same page
        settle();
        assertEquals(7, game.renderer.gameState);
        assertEquals(1, game.renderer.pageIndex);
        game.tap(21, 93); // previous page, then from the first page back to the pack list
        assertEquals(0, game.renderer.pageIndex);
        game.tap(21, 93);
        settle();
        assertEquals(9, game.renderer.gameState);
    }

    @Test
    public void theDetachButtonActsOnlyWhenPressedAndReleasedOnIt() {
        startAs("100702");
        play();
        game.tap(36, 88);
        game.tap(36, 88);
        game.tap(85, 99); // layer
        startsLevel("100701");
        // The 12-tooth gear of layer 2 dropped on the 24-tooth one of layer 1 stacks on it.
        game.drag(-0.9, -1.7, 0.5, -1);
        game.drag(0.9, -1.7, 0.5, -1);
        Gear lower = null;
        // If no 24-tooth gear is found, lower stays null and the assertion below throws.
        for (Gear g : Gear.allGears) if (g.teeth == 24) lower = g;
        assertEquals(2, lower.partnerA.layer);
        game.tap(GamePlayer.px(0.5), GamePlayer.py(-1)); // selects the stack
        game.down(6, 62);
        game.move(30, 62);
        game.up(30, 62); // slid off the button
        game.down(80, 20);
        game.move(6, 62);
        game.up(6, 62); // pressed elsewhere
        assertTrue(lower.partnerA != null);
        game.tap(6, 62);
        assertNull(lower.partnerA);
    }

    @Test
    public void aGearRestingOnAnyGearBelowItHoldsItsStackUp() {
        game = new GamePlayer(1080, 1920);
        // Resting on the first, clear of the second, which lies lower to the side.
        Gear partner = new Gear(0, -0.07, 0, 24);
        Gear.allGears.add(new Gear(0, -1, 2, 24));
        Gear.allGears.add(new Gear(1, -0.5, 2, 12));
        assertFalse(partner.canPlaceAll());
    }

    @Test
    public void burstsDriftToTheSideTheirSpeedPoints() {
        game = new GamePlayer(1080, 1920);
        for (float speed : new float[]{0.3f, -0.3f}) {
            GearSprite sprite = new GearSprite(game.renderer, 0, -12);
            sprite.driftSpeed = speed;
            GearSprite.draw(sprite);
            assertEquals(speed * 0.9f, sprite.x, 1e-6); // the speed, 0.03 nearer zero
        }
    }

    @Test
    public void withEveryPackDoneTheFinishPanelOffersTheHardPackAgain() {
        List<String> done = new ArrayList<>();
        for (int pack : new int[]{R.array.pack_start, R.array.pack_square, R.array.pack_fall, R.array.pack_jam,
                R.array.pack_rail, R.array.pack_ring, R.array.pack_arrow, R.array.pack_layer, R.array.pack_art,
                R.array.pack_blue, R.array.pack_magnet}) {
            for (String level : RuntimeEnvironment.getApplication().getResources().getStringArray(pack)) {
                // A level's id is the first comma-separated field of its string, as in the levels
                // built above.
                done.add(level.split(",")[0]);
            }
        }
        // One level is left undone, so finishing it is the completion that brings every pack to
        // done.
        done.remove("100001");
        startAs(done.toArray(new String[0]));
        play();
        game.tap(85, 16.5f); // the start pack: its one level not done yet
        startsLevel("100001");
        game.drag(0, -1.5, 0, 0.3);
        finished();
        game.tap(80, 71); // try hard
        startsLevel("100601");
        assertEquals("arrow", game.activity.activepack.name);
    }
}
