/*
 * Drives Play Games sign-in, achievements, leaderboards and the cloud save from the menu and
 * options, then reads back unlocked achievements and scores per player id and the contents of the
 * gearssave1 snapshot. install stands for a reinstall: it closes the player and clears gamepref,
 * but the signed-in account is kept, so the new player starts signed in. In the dialog opened by
 * the options tap at 78,89, yes saves and neutral loads. Signed out, either one starts the sign-in
 * screen instead.
 */
package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Play Games sign-in, achievements and leaderboards, and the cloud save,
 * played from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInCloudSaveTest {
    /**
     * Null until install first runs, which is why tearDown checks it before closing.
     */
    private GamePlayer game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void progressSavedOnOneInstallIsLoadedIntoAFreshOne() {
        // The first level is finished while signed out. Sign-in and the save happen afterwards, so
        // the save must carry the level's completion.
        install();
        playFirstLevel();
        toMenu();
        game.tap(77, 89); // the menu's sign-in button
        game.signin("cleo");
        assertEquals("cleo", MainActivity.gplaynick);
        openOptions();
        game.tap(78, 89);
        game.dialog("yes"); // save
        assertEquals("Saved", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // Reinstalled: the player is signed in again on start, without the sign-in screen.
        install();
        // The nick is present without a signin call, because the kept account signs the new player
        // in at start.
        assertEquals("cleo", MainActivity.gplaynick);
        openOptions();
        game.tap(78, 89);
        // Cleared so that the "Saved" toast checked after the load comes from the load, not from
        // the earlier save.
        ShadowToast.reset();
        game.dialog("neutral"); // load
        // The load restores 100001 both in the static set and in the completelvlsid preference.
        assertEquals(set("100001"), MainActivity.completelvlsid);
        assertEquals(MainActivity.completelvlsid, prefs().getStringSet("completelvlsid", null));
        assertEquals("Saved", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void achievementsEarnedSignedOutAreSentAtSignInAndThoseEarnedSignedInAtOnce() {
        install();
        playFirstLevel();
        // Signed out: the first-level achievement and the score wait for the sign-in.
        game.tap(22, 70); // achievements: asks for the sign-in first
        // Signing in sends what was earned while signed out: the first-level achievement and a
        // total score of 3.
        game.signin("bea");
        String player = MainActivity.gplayid;
        assertEquals(set("achievement_levels_1"), AchievementsClient.unlocked(player));
        assertEquals(Long.valueOf(3), LeaderboardsClient.scores(player).get("leaderboard_total"));
        // Once signed in, the same button starts the achievements view instead of the sign-in
        // screen.
        game.tap(22, 70);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedAction());

        game.tap(50, 50); // next level: its two gears make a train from the motor to the target
        level("100002");
        // Drags take board coordinates. Each drag moves one of the level's two spare gears from y
        // -1.5 to its place in the train.
        game.drag(-0.7, -1.5, -0.53, 1);
        game.drag(0.7, -1.5, 0.14, 1);
        // The game's timer thread completes the level and sends what it earned.
        Map<String, Long> best = new HashMap<>();
        best.put("leaderboard_total", 6L);
        best.put("leaderboard_start", 6L);
        assertTrue(game.waitFor(() -> best.equals(LeaderboardsClient.scores(player)), 15000));
        assertTrue(AchievementsClient.unlocked(player).contains("achievement_levels_1"));
        game.tap(77, 70);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", startedAction());
    }

    @Test
    public void loadKeepsLowersOrDropsEachLocalHelperTierButNeverRaisesIt() {
        SharedPreferences p = prefs();
        // Seeds the local tiers: k1 is 1; k2 and k5 are 2; k3, k4 and k7 are 3; k6 is completed
        // with no tier.
        p.edit().putStringSet("completelvlsid", set("k1", "k2", "k3", "k4", "k5", "k6", "k7"))
                .putStringSet("use1helpgear", set("k1"))
                .putStringSet("use2helpgear", set("k2", "k5"))
                .putStringSet("use3helpgear", set("k3", "k4", "k7"))
                .commit();
        install();
        openOptions();
        game.tap(78, 89);
        // The first load, made while signed out, only opens sign-in. The real load comes after the
        // snapshot is written.
        game.dialog("neutral"); // load, signed out: the sign-in screen opens
        game.signin("dan");
        // Another install of dan's saved this; this one has opened no pack yet.
        writeCloudSave("k1,0,0;k2,1,0;k3,2,0;k4,3,0;k5,3,0;k6,2,0;n1,2,0;n2,0,0,2;u1,0,3;x1,1,7;");
        // Each record has the form id,tier,kind and an optional fourth field.
        game.tap(78, 89);
        game.dialog("neutral");

        // A level known on both sides keeps the smaller tier: k5 has local 2 and cloud 3 and stays
        // 2, while k1 has local 1 and cloud 0 and loses its tier. k7, absent from the cloud, keeps
        // 3, and the new n1 takes its cloud tier of 2. u1 with kind 3 goes only to the user set,
        // and x1 with kind 7 appears nowhere.
        assertEquals(set("k1", "k2", "k3", "k4", "k5", "k6", "k7", "n1", "n2"), MainActivity.completelvlsid);
        assertEquals(set("k2"), MainActivity.use1helpgear);
        assertEquals(set("k3", "k5", "n1"), MainActivity.use2helpgear);
        assertEquals(set("k4", "k7"), MainActivity.use3helpgear);
        assertEquals(set("u1"), MainActivity.completeUSERlvlsid);
        // n2's fourth field is stored as an int preference under the level's own id.
        assertEquals(2, p.getInt("n2", 0));
        // Merged tiers are written back to preferences, not only to the static sets.
        assertEquals(set("k2"), p.getStringSet("use1helpgear", null));
        assertEquals("Saved", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveWritesOneRecordPerLevelWithItsTierKindAndUnusedGears() {
        // c3 is in notuseset with the stored int 2, so it is the only record that gets a fourth
        // field.
        prefs().edit().putStringSet("completelvlsid", set("c1", "c2", "c3"))
                .putStringSet("use2helpgear", set("c2"))
                .putStringSet("use3helpgear", set("c3"))
                .putStringSet("notuseset", set("c3"))
                .putInt("c3", 2)
                .putStringSet("completeUSERlvlsid", set("u1"))
                .commit();
        install();
        game.tap(77, 89);
        game.signin("finn");
        openOptions();
        game.tap(78, 89);
        game.dialog("yes");

        // User levels are in completelvlsid too (onStart copies them), so u1 has both records.
        assertEquals(set("c1,0,0", "c2,2,0", "c3,3,0,2", "u1,0,0", "u1,0,3"),
                new HashSet<>(Arrays.asList(readCloudSave().split(";"))));
    }

    @Test
    public void failedSignInShowsItsMessageAndCloudSaveNeedsNetworkAndSignIn() {
        install();
        game.tap(77, 89);
        // The menu's sign-in button starts the Google sign-in intent for a result. Answering it
        // with RESULT_CANCELED stands for the player backing out.
        Intent asked = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.getAction());
        game.activity.onActivityResult(9001, Activity.RESULT_CANCELED, null); // the player backs out
        // One frame lets the failure dialog appear in status().
        game.frame();
        String shown = game.status();
        assertTrue(shown, shown.contains("dialog=\"Sign-in failed.\""));
        assertFalse(game.activity.isSignedIn());

        openOptions();
        game.tap(78, 89);
        game.dialog("yes"); // save, signed out: the sign-in screen opens instead
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", startedAction());

        // With no active network, load stops at a toast and starts no activity, which the null
        // check on the next started result confirms.
        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        game.tap(78, 89);
        game.dialog("neutral");
        assertEquals("No connection.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
    }

    @Test
    public void signOutFromTheMenuEndsTheSessionAndTheAutomaticSignIn() {
        install();
        game.tap(77, 89);
        game.signin("gil");
        assertTrue(game.activity.isSignedIn());
        // While signed in, the same button asks to sign out. Answering yes ends the session and
        // stores glpayautologin as false.
        game.tap(77, 89); // signed in, the same button signs out
        game.dialog("yes");
        assertFalse(game.activity.isSignedIn());
        assertFalse(MainActivity.prefs.getBoolean("glpayautologin", true));
        game.tap(77, 89);
        // Tapping again starts sign-in and sets glpayautologin back to true.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", startedAction());
        assertTrue(MainActivity.prefs.getBoolean("glpayautologin", false));
    }

    // A fresh install with no stored progress, on the same device (the account stays).
    private void install() {
        // Clearing happens only from the second call on. The first install therefore keeps the
        // preferences a test seeded before it, as the load and save tests rely on.
        if (game != null) {
            game.close();
            prefs().edit().clear().commit();
        }
        game = new GamePlayer(1080, 1920);
    }

    // A new player's Play opens 100001: its gear goes up between the motor and the target.
    private void playFirstLevel() {
        game.tap(50, 58);
        level("100001");
        // Drags, in board coordinates, the level's spare gear from (0, -1.5) to (0, 0.3).
        game.drag(0, -1.5, 0, 0.3);
        // animextragear is set last when the game's timer thread records the completion.
        assertTrue(game.waitFor(() -> game.activity.animextragear, 15000));
    }

    private void level(String id) {
        // Also waits for fading to end, so the next drag reaches the level that is shown.
        assertTrue(game.waitFor(() -> id.equals(game.activity.curlvlid) && !game.renderer.fading, 5000));
    }

    private void toMenu() {
        game.back(); // pause
        // From the pause overlay, the button at 50,16 leads back to the main menu on screen 1.
        game.tap(50, 16);
        assertTrue(game.waitFor(() -> game.renderer.gameState == 1 && !game.renderer.exiting, 5000));
    }

    private void openOptions() {
        game.tap(50, 79);
        assertTrue(game.waitFor(() -> game.renderer.gameState == 6 && !game.renderer.exiting, 5000));
    }

    private String startedAction() {
        // Consumes the next activity started for a result, so each call sees the following one.
        return shadowOf(game.activity).getNextStartedActivityForResult().intent.getAction();
    }

    private Snapshot cloudSave() {
        // Uses the account of the last sign-in, so the cloud helpers only work after a test has
        // signed in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context());
        return Games.getSnapshotsClient(context(), account).open("gearssave1", true, 3).getResult().getData();
    }

    private void writeCloudSave(String records) {
        Snapshot snapshot = cloudSave();
        snapshot.getSnapshotContents().writeBytes(records.getBytes());
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context());
        // Commits the written bytes with an empty metadata change, so a later open reads these
        // records.
        Games.getSnapshotsClient(context(), account).commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
    }

    private String readCloudSave() {
        try {
            return new String(cloudSave().getSnapshotContents().readFully());
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("gamepref", Context.MODE_PRIVATE);
    }

    private static Set<String> set(String... items) {
        // A set built from the arguments; duplicate items collapse into one.
        return new HashSet<>(Arrays.asList(items));
    }
}
