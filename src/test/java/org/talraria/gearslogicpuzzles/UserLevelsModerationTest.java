/*
 * Drives the game under Robolectric through user-made levels: a maker sends a level to
 * formoderlvl, a moderator lists, plays, publishes or deletes it, and players open, finish and
 * move through the newuserlvls list. Each test starts with install, which clears the preferences,
 * seeds the count of completed classic levels and builds a new GamePlayer; tearDown closes the
 * last one. Tests seed the database with game.server or through mDatabase, move between screens by
 * tapping, and wait with settle for a screen number (6 options, 7 a level list, 4 and 5 play).
 * They then assert on MainActivity's static lists and curlvl, on stored database values and on the
 * latest toast.
 */
package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User levels online (options, the user-level list, play, next) and their moderation, against the
 * database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLevelsModerationTest {
    // Board records as gearstostring writes them. A motor meshed with the gear that must turn:
    // solved at once.
    private static final String SOLVED = "0.0,0.0,1,12,0,0,1,0.0,1.0,0@0.45,0.0,2,12,0,0,1,0.0,0,0,0";
    // The motor and the gear that must turn are apart; the player's gear waits 1.5 below the gap.
    private static final String OPEN = "0.0,0.0,1,12,0,0,1,0.0,1.0,0@0.9,0.0,2,12,0,0,1,0.0,0,0,0"
            + "@0.45,-1.5,0,12,0,0,1,0.0,0,0";

    /**
     * The game of the current test, replaced by each install and closed by tearDown.
     */
    private GamePlayer game;

    @After
    public void tearDown() {
        // game stays null if the first install fails before GamePlayer is built.
        if (game != null) game.close();
    }

    @Test
    public void aLevelSentFromTheMakerIsPublishedByTheModeratorAndPlayedFromTheUserList() {
        // The maker, signed in, sends an own level saved as savetomylevels saves it.
        install(0);
        // Setting null on the root reference empties the database, so only the levels this test
        // writes are present.
        game.activity.mDatabase.setValue(null);
        game.tap(77, 89);
        // The sent level's nick comes from this sign-in, as the moderator's author check below
        // shows.
        game.signin("mia");
        String id = "2024-05-01-mia-a1b";
        // An own-level record is the id, two more fields, then '@' and the board; the send stores
        // only the board part under gears.
        prefs().edit().putStringSet("mylevels", set(id + ",0,0@" + SOLVED)).commit();
        openOptions();
        game.tap(75, 37); // own levels
        // Own levels open on the same list screen, 7, that the user-level list uses.
        settle(7);
        game.tap(9, 18);
        settle(4);
        game.tap(91, 4); // send
        game.dialog("yes");
        // The sent level is keyed by its own id under formoderlvl.
        assertEquals(SOLVED, game.stored("formoderlvl/" + id + "/gears"));

        // The moderator, on another install, sees it, plays it on screen 5 and publishes it.
        install(0);
        MainActivity a = game.activity;
        // The mode is set before the listener starts.
        a.mode = LevelMode.moder;
        a.activatemoderlistener();
        game.frame();
        assertEquals(1, MainActivity.moderlvls.size());
        LevelInfo sent = MainActivity.moderlvls.get(0);
        assertEquals(id, sent.levelId);
        assertEquals("mia", sent.author);
        // curlvl is set by hand to the index of the started level in moderlvls.
        MainActivity.curlvl = 0;
        a.startUSERlvl(sent);
        settle(5);
        game.tap(78, 4); // publish
        game.dialog("yes");
        // The whole formoderlvl node is gone because the published level was its only entry.
        assertNull(game.stored("formoderlvl"));
        assertEquals("mia", game.stored("newuserlvls/" + id + "/nick"));
        assertEquals(SOLVED, game.stored("newuserlvls/" + id + "/gears"));
        // One more level was published before.
        a.mDatabase.child("newuserlvls").child("zz").setValue(level("zz-second", "ned", OPEN));

        // A player with 20 levels done opens the user-level list from the options.
        install(20);
        openOptions();
        game.tap(50, 22);
        settle(7);
        assertEquals(LevelMode.user, game.activity.mode);
        assertEquals(2, LevelEntry.levels.size());
        game.tap(9, 18);
        settle(4);
        assertEquals(id, game.activity.curlvlid);
        // SOLVED needs no move, so finish turns true on its own.
        assertTrue(game.waitFor(() -> game.activity.finish, 10000));
        assertEquals(set(id), MainActivity.completeUSERlvlsid);
        // Completion is kept both in the static set and under completeUSERlvlsid in the
        // preferences.
        assertEquals(set(id), prefs().getStringSet("completeUSERlvlsid", null));
        game.tap(50, 50); // next
        assertTrue(game.waitFor(() -> "zz-second".equals(game.activity.curlvlid) && game.renderer.gameState == 4, 5000));
        // curlvl advanced from 0 to 1 with next.
        assertEquals(1, MainActivity.curlvl);
    }

    @Test
    public void theListOpensAfterTwentyLevelsAndListsEachIdOnce() {
        // One short of twenty: the toast below asks for 20 - 19 = 1 more level.
        install(19);
        game.activity.mDatabase.setValue(null);
        // k1 and k2 share the id dup; only k1, first in key order, is listed.
        game.server("newuserlvls/k1", level("dup", "ann", SOLVED));
        game.server("newuserlvls/k2", level("dup", "bob", OPEN));
        // An entry without an id is left out of the list.
        game.server("newuserlvls/k3", level(null, "cy", SOLVED));
        // The gear that must turn has a seven-field record, without its speed.
        game.server("newuserlvls/k4", level("solo", "dee", OPEN.replace("1,0.0,0,0,0", "1")));
        openOptions();
        game.tap(50, 22);
        game.waitMs(300);
        assertEquals("Available after 1 more levels.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainActivity.userlvls.isEmpty());
        // The tap leaves the game on the options screen and loads nothing.
        assertEquals(6, game.renderer.gameState);

        install(20);
        openOptions();
        game.tap(50, 22);
        settle(7);
        List<String> ids = new ArrayList<>();
        for (LevelInfo l : MainActivity.userlvls) ids.add(l.levelId + "/" + l.author);
        // Four entries in, two listed: the duplicate id and the entry without an id are dropped,
        // in key order.
        assertEquals(Arrays.asList("dup/ann", "solo/dee"), ids);
        assertEquals(2, LevelEntry.levels.size());
        game.tap(30.2f, 18); // the second cell
        settle(4);
        // The seven-field gear record still opens for play.
        assertEquals("solo", game.activity.curlvlid);
    }

    @Test
    public void nextAfterTheLastLevelWrapsShowsItsAuthorAndDropsTheBoughtHint() {
        install(20);
        game.activity.mDatabase.setValue(null);
        game.server("newuserlvls/u1", level("u1", "ann", SOLVED));
        game.server("newuserlvls/u2", level("u2", "bob", OPEN));
        // A hint is keyed by level id, so only u2 gets havehint.
        game.server("hint/u2", "u2@0.45,0,12");
        openOptions();
        game.tap(50, 22);
        settle(7);
        // The second cell is u2, as the list follows key order.
        game.tap(30.2f, 18);
        settle(4);
        assertEquals("u2", game.activity.curlvlid);
        assertTrue(game.activity.havehint);
        game.tap(23, 3); // the hint button; the ad plays to its end
        assertTrue(game.activity.showhint);

        // One move solves OPEN: the free gear meshes both the motor and the gear that must turn.
        game.drag(0.45, -1.5, 0.45, 0); // the free gear up into the gap
        assertTrue(game.waitFor(() -> game.activity.finish, 10000));
        // Next from the last level, curlvl 1, wraps to index 0.
        game.tap(50, 50); // next
        // The toast names the author of the level next opens.
        assertEquals("ann", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.waitFor(() -> "u1".equals(game.activity.curlvlid) && game.renderer.gameState == 4, 5000));
        assertEquals(0, MainActivity.curlvl);
        // The hint bought on u2 does not carry over to u1.
        assertFalse(game.activity.showhint);
    }

    @Test
    public void offlineEachStepShowsItsNetworkMessage() {
        install(20);
        game.activity.mDatabase.setValue(null);
        game.server("newuserlvls/u1", level("u1", "ann", SOLVED));
        game.server("newuserlvls/u2", level("u2", "bob", SOLVED));
        openOptions();
        // The active network is kept so each offline step can be undone.
        NetworkInfo network = connectivity().getActiveNetworkInfo();

        offline();
        game.tap(50, 22);
        assertEquals("Network problems. Try again later.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        game.waitMs(300);
        // Offline, the list is not loaded at all.
        assertTrue(MainActivity.userlvls.isEmpty());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        game.tap(50, 22);
        settle(7);
        offline();
        game.tap(9, 18);
        assertEquals("No connection.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Offline, tapping a cell leaves the list on screen 7.
        assertEquals(7, game.renderer.gameState);

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        game.tap(9, 18);
        settle(4);
        assertTrue(game.waitFor(() -> game.activity.finish, 10000));
        offline();
        game.tap(50, 50);
        assertEquals("Network problems. Try again later.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        game.waitMs(300);
        assertEquals("u1", game.activity.curlvlid);
        // The failed next leaves u1 open and no pending action queued.
        assertEquals(0, GearsRenderer.pendingAction);
    }

    @Test
    public void theModeratorListsTheLastFifteenOnceEachAndReStoresAtKeysUntilPaused() {
        install(0);
        MainActivity a = game.activity;
        a.mDatabase.setValue(null);
        // Sixteen entries go in; the moderator takes the last fifteen by key, so a-old, first in
        // key order, is not listed.
        game.server("formoderlvl/a-old", level("old", "o", SOLVED));
        Map<String, Object> full = level("L1", "lu", SOLVED);
        full.put("gravity", true);
        full.put("gpid", "g1");
        full.put("isonline", true);
        game.server("formoderlvl/b-long", full);
        // Single-letter keys a to f carry the id, nick, gears, gravity, gpid and isonline fields,
        // as the assertions on S1 show.
        Map<String, Object> letters = new HashMap<>();
        letters.put("a", "S1");
        letters.put("b", "sam");
        letters.put("c", OPEN);
        letters.put("d", true);
        letters.put("e", "g2");
        letters.put("f", true);
        game.server("formoderlvl/c-short", letters);
        // A second L1 is dropped; the first by key is kept.
        game.server("formoderlvl/d-dup", level("L1", "other", OPEN));
        game.server("formoderlvl/e-noid", level(null, "nn", SOLVED));
        // Under a key with '@' the stored id is not used: the level gets the key with '@' turned
        // into '-', f-at.
        Map<String, Object> at = level("ignored", "at", OPEN);
        at.put("gravity", true);
        game.server("formoderlvl/f@at", at);
        for (int i = 0; i < 10; i++) game.server("formoderlvl/g0" + i, level("F" + i, "f", SOLVED));

        a.mode = LevelMode.moder;
        a.activatemoderlistener();
        game.frame();
        List<String> ids = new ArrayList<>();
        for (LevelInfo l : MainActivity.moderlvls) ids.add(l.levelId);
        // Thirteen of the fifteen, without the duplicate and the entry without an id.
        assertEquals(Arrays.asList("L1", "S1", "f-at", "F0", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9"), ids);
        LevelInfo l1 = MainActivity.moderlvls.get(0);
        assertEquals("lu", l1.author);
        assertEquals(SOLVED, l1.levelData);
        assertTrue(l1.gravity && l1.online);
        assertEquals("g1", l1.authorPlayId);
        LevelInfo s1 = MainActivity.moderlvls.get(1);
        assertEquals("sam", s1.author);
        assertEquals(OPEN, s1.levelData);
        assertTrue(s1.gravity && s1.online);
        assertEquals("g2", s1.authorPlayId);
        LevelInfo restored = MainActivity.moderlvls.get(2);
        assertEquals("at", restored.author);
        assertEquals(OPEN, restored.levelData);
        assertTrue(restored.gravity);
        // Re-stored under the keys the reader reads, and the '@' key is gone.
        assertEquals("f-at", game.stored("formoderlvl/f-at/id"));
        assertEquals(OPEN, game.stored("formoderlvl/f-at/gears"));
        assertEquals(Boolean.TRUE, game.stored("formoderlvl/f-at/gravity"));
        assertNull(game.stored("formoderlvl/f@at"));

        game.server("formoderlvl/h-new", level("N1", "n", SOLVED));
        game.frame();
        // An entry added while listening is appended at the end.
        assertEquals("N1", MainActivity.moderlvls.get(MainActivity.moderlvls.size() - 1).levelId);
        game.controller.pause();
        assertNull(a.MODERLVLListener);
        game.server("formoderlvl/h-newer", level("N2", "n", SOLVED));
        game.frame();
        // Paused, the listener is removed and h-newer is not added: 13 + N1 = 14.
        assertEquals(14, MainActivity.moderlvls.size());
        game.controller.resume();
    }

    @Test
    public void theModeratorStepsThroughTheLevelsSolutionsThenDeletesIt() {
        install(0);
        MainActivity a = game.activity;
        a.mDatabase.setValue(null);
        // The extra gear makes m0 give two gears of its own.
        game.server("formoderlvl/m0", level("m0", "mo", OPEN + "@0.0,-2.0,0,8,0,0,1,0.0,0,0"));
        game.server("formoderlvl/m1", level("m1", "mo", OPEN));
        game.server("solution/m1/cleo", "@0.45,0,12");
        game.server("solution/m1/dan", "@0.45,0,12@1.2,1,8");
        // The zz solution is for no listed level and is not counted among the two loaded.
        game.server("solution/zz/eve", "@0,1,12");
        a.mode = LevelMode.moder;
        a.activatemoderlistener();
        a.loadusersolution();
        game.frame();
        assertEquals("2 load! del:0 lvlnothave:0", String.valueOf(ShadowToast.getTextOfLatestToast()));
        MainActivity.curlvl = 0;
        a.startUSERlvl(MainActivity.moderlvls.get(0)); // a level that gives two gears
        settle(5);
        // Starting m0 first shows, by the counts below, that its second gear does not carry into
        // m1.
        a.reset();
        MainActivity.curlvl = 1;
        a.startUSERlvl(MainActivity.moderlvls.get(1));
        assertEquals("m1", a.curlvlid);

        // Solutions follow key order, cleo at index 0 and dan at 1; the toast shows index and last
        // index.
        a.solutionindx = 0;
        a.setSolution();
        assertEquals("[0/1] cleo", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Gear.spareGears.size());
        a.solutionindx = 1;
        a.setSolution();
        // The level gives one gear of its own; this solution places two.
        assertEquals("[1/1] dan extragear!", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Gear.spareGears.size());

        game.tap(31, 5); // delete
        game.dialog("yes");
        assertNull(game.stored("formoderlvl/m1"));
        assertEquals(1, MainActivity.moderlvls.size());
        // m0 is left in both the moderator list and the list on screen.
        assertEquals(1, LevelEntry.levels.size());
        // After the delete the game goes back to the list screen.
        settle(7);
    }

    // A fresh install that has completed this many classic levels.
    private void install(int completed) {
        // Preferences are cleared only when a game ran before; the database is not reset here.
        if (game != null) {
            game.close();
            prefs().edit().clear().commit();
        }
        Set<String> ids = new HashSet<>();
        // Only the count of ids matters; "c0" to "c19" for twenty.
        for (int i = 0; i < completed; i++) ids.add("c" + i);
        prefs().edit().putStringSet("completelvlsid", ids).commit();
        game = new GamePlayer(1080, 1920);
    }

    private void openOptions() {
        game.tap(50, 79);
        // Screen 6 is the options screen.
        settle(6);
    }

    private void settle(int screen) {
        // Waits up to 5000 ms for the screen and for its exit animation to end; a timeout fails
        // the test.
        assertTrue(game.waitFor(() -> game.renderer.gameState == screen && !game.renderer.exiting, 5000));
    }

    private void offline() {
        // With no active network the game treats itself as offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // An entry as writeMODERLvl writes it; a null id leaves the id out.
    private static Map<String, Object> level(String id, String nick, String gears) {
        Map<String, Object> level = new HashMap<>();
        if (id != null) level.put("id", id);
        level.put("nick", nick);
        level.put("gears", gears);
        return level;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("gamepref", Context.MODE_PRIVATE);
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
