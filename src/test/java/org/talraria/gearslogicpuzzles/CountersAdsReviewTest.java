package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Usage counters in the database, the interstitial and rewarded ads, and the review prompt, as a
 * player meets them from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CountersAdsReviewTest {
    // A motor meshed with the target gear: the level is solved as it loads.
    private static final String SOLVED = "t1,tester,0,0@0,0,1,12@0.44,0,2,12";
    // Motor, target and a free gear apart from each other: nothing turns the target.
    private static final String OPEN = "t2,tester,0,0@0,1,1,12@1,-1,2,12@-1,-1.5,0,12";

    private GamePlayer game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    /** A fresh install with an empty database and the given levels as its first pack. */
    private void start(String... levels) {
        game = new GamePlayer(1080, 1920);
        game.activity.mDatabase.g(null);
        game.frame();
        game.activity.packlist = new ArrayList<>();
        game.activity.packlist.add(new PuzzlePack(0, "start", 0, levels, null));
    }
    /** Lets n seconds of the game's clock pass, each one counted by the game's own timer. */
    private void secondsPass(int n) {
        for (int i = 0; i < n; i++) {
            int before = game.activity.lastshowadtimer;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(game.waitFor(() -> game.activity.lastshowadtimer != before, 5000));
        }
    }

    /** Draws frames until the screen switch (fade out, fade in) has ended. */
    private void settle() {
        assertTrue(game.waitFor(() -> !game.renderer.exiting && !game.renderer.fading, 5000));
    }

    /**
     * Plays on until the timer has recorded the level's completion: charscore is set on the way,
     * and a first completion ends by marking its unused helper gears (animextragear).
     */
    private void finishLevel(boolean first) {
        MainActivity.charscore = null;
        game.activity.animextragear = false;
        for (int i = 0; i < 10 && MainActivity.charscore == null; i++) secondsPass(1);
        assertTrue(game.waitFor(() -> MainActivity.charscore != null, 5000));
        if (first) assertTrue(game.waitFor(() -> game.activity.animextragear, 5000));
        assertTrue(game.activity.finish);
    }

    @Test
    public void finishingAClassicLevelCountsItAndThePanelButtonsTouched() {
        start(SOLVED, OPEN); // OPEN stays unfinished, so the finish panel offers restart
        game.tap(50, 58); // play
        settle();
        assertEquals(2, game.renderer.gameState);
        finishLevel(true);
        assertEquals(1L, game.stored("stats/start/001"));
        assertEquals(1L, game.stored("stats/completelvlcounter"));
        assertNull(game.stored("stats/allcomplete")); // not every pack is done

        game.tap(50, 70); // the finish panel's restart
        assertEquals(1L, game.stored("stats/touch/restartbtntouch"));
        assertFalse(game.activity.finish);
        settle();
        finishLevel(false);
        assertEquals(2L, game.stored("stats/start/001"));
        assertEquals(2L, game.stored("stats/completelvlcounter"));

        game.tap(76, 50); // share
        assertEquals(1L, game.stored("stats/touch/sharebtntouch"));
    }

    @Test
    public void eachTouchCounterStartsFromNothingAndCountsOnFromAStoredValue() {
        start(OPEN);
        game.activity.stat_tryhardbtntouch();
        game.activity.stat_nextpackbtntouch();
        game.activity.stat_achievebtntouch();
        game.activity.stat_sharebtntouch();
        game.activity.stat_leaderboardbtntouch();
        game.activity.stat_restartbtntouch();
        for (String name : new String[]{"tryhardbtntouch", "nextpackbtntouch", "achievebtntouch",
                "sharebtntouch", "leaderboardbtntouch", "restartbtntouch"}) {
            assertEquals(name, 1L, game.stored("stats/touch/" + name));
        }
        // Stored by another install (the database keeps whole numbers as Long).
        game.activity.mDatabase.d("stats").d("touch").d("leaderboardbtntouch").g(41);
        game.activity.mDatabase.d("stats").d("touch").d("achievebtntouch").g(41);
        game.activity.stat_leaderboardbtntouch();
        game.activity.stat_achievebtntouch();
        assertEquals(42L, game.stored("stats/touch/leaderboardbtntouch"));
        assertEquals(42L, game.stored("stats/touch/achievebtntouch"));
    }

    @Test
    public void completedLevelNumbersArePaddedToThreeDigitsAndOnlyClassicLevelsCount() {
        start(OPEN); // the timer never completes it, so only the calls below count
        game.tap(50, 58);
        settle();
        MainActivity activity = game.activity;
        int[] levels = {8, 9, 98, 99};
        String[] keys = {"009", "010", "099", "100"};
        for (int i = 0; i < levels.length; i++) {
            MainActivity.curlvl = levels[i];
            activity.oncompletelvl();
            assertEquals(keys[i], 1L, game.stored("stats/start/" + keys[i]));
        }
        assertEquals(4L, game.stored("stats/completelvlcounter"));

        activity.mode = LevelMode.user;
        activity.oncompletelvl();
        activity.mode = LevelMode.moder;
        activity.oncompletelvl();
        assertEquals(4L, game.stored("stats/completelvlcounter"));
    }

    /** The pause button, then the pause overlay's restart: restartLevel asks showads for an ad. */
    private void pauseAndRestart() {
        game.tap(9, 3);
        assertTrue(game.activity.gamestop);
        game.tap(70, 67);
        settle();
    }

    @Test
    public void oneInterstitialPer155TimerSecondsFrom115PausesTheGameAndIsReloadedWhenClosed() {
        start(OPEN);
        InterstitialAd loaded = game.activity.mInterstitialAd;
        assertNotNull(loaded); // loaded at start
        game.tap(50, 58);
        settle();
        pauseAndRestart();
        assertEquals(115, game.activity.lastshowadtimer);
        assertFalse(game.activity.gamestop); // no ad yet

        secondsPass(39);
        assertEquals(154, game.activity.lastshowadtimer);
        pauseAndRestart();
        assertFalse(game.activity.gamestop);

        secondsPass(1);
        pauseAndRestart();
        assertTrue(game.activity.gamestop); // paused under the ad
        assertEquals(0, game.activity.lastshowadtimer);
        assertEquals("t2", game.activity.curlvlid);

        // The ad played to its end and the next one loaded. Its own screen covered the game (the
        // stand-in opens none, so the host plays that part): the game runs again on resume.
        InterstitialAd next = game.activity.mInterstitialAd;
        assertNotNull(next);
        assertNotSame(loaded, next);
        game.controller.pause();
        game.controller.resume();
        game.frame();
        assertFalse(game.activity.gamestop);

        pauseAndRestart(); // the timer started again at 0
        assertFalse(game.activity.gamestop);
        assertSame(next, game.activity.mInterstitialAd);
        secondsPass(155);
        pauseAndRestart(); // the second ad shows
        assertTrue(game.activity.gamestop);
        assertNotSame(next, game.activity.mInterstitialAd);
    }

    @Test
    public void watchingTheRewardedAdShowsTheHintFromTheDatabase() {
        start(OPEN);
        game.activity.mDatabase.d("hint").d("t2").g("t2@0.5,1,12@-0.5,-1,12,1");
        RewardedAd loaded = game.activity.mRewardedAd;
        game.tap(50, 58);
        settle();
        assertTrue(game.activity.havehint);
        assertEquals(2, Gear.spareGears.size());
        assertFalse(game.activity.showhint);

        game.tap(23, 3); // the hint button; the ad plays to its end
        assertTrue(game.activity.showhint);
        assertEquals(0, game.activity.lastshowadtimer);
        assertNotNull(game.activity.mRewardedAd);
        assertNotSame(loaded, game.activity.mRewardedAd);
    }

    @Test
    public void aRewardedAdThatCannotShowSaysWhetherTheDeviceIsOffline() {
        start(OPEN);
        game.activity.mDatabase.d("hint").d("t2").g("t2@0.5,1,12");
        game.tap(50, 58);
        settle();
        // Two presses before the first ad has played: the same ad cannot show again.
        game.activity.showhint();
        assertNull(ShadowToast.getTextOfLatestToast());
        game.activity.showhint();
        assertEquals(game.activity.getString(2131952277), ShadowToast.getTextOfLatestToast());
        game.frame();

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        game.activity.showhint();
        game.activity.showhint();
        assertEquals(game.activity.getString(2131951858), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFifthCompletedLevelAsksForAReviewOnceAndTheGameGoesOnAfterTheError() {
        start(SOLVED, OPEN);
        game.tap(50, 58);
        settle();
        for (int i = 1; i <= 4; i++) MainActivity.completelvlsid.add("done" + i);
        finishLevel(true);
        assertEquals(5, MainActivity.completelvlsid.size());

        game.tap(50, 50); // next: the review request goes first
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("Play Store app is either not installed")));
        assertEquals(0, MainActivity.prefs.getInt("voteapp", 0)); // its error branch sets nothing
        assertTrue(game.activity.finish);
        assertEquals("t1", game.activity.curlvlid);

        game.tap(50, 50); // next again: no second request, the next level starts
        assertTrue(game.waitFor(() -> "t2".equals(game.activity.curlvlid), 5000));
        assertFalse(game.activity.finish);
    }

    @Test
    public void theReviewIsAskedOnlyAtItsCountsOncePerActivityAndNeverAfterAVote() {
        int[] asks = {5, 22, 33, 43, 83};
        for (int count : asks) {
            start(SOLVED);
            for (int i = 0; i < count; i++) MainActivity.completelvlsid.add("done" + i);
            assertTrue("count " + count, game.activity.checkvote());
            assertFalse("count " + count + " again", game.activity.checkvote());
            game.close();
        }
        start(SOLVED);
        for (int count = 0; count <= 84; count++) {
            if (count != 5 && count != 22 && count != 33 && count != 43 && count != 83) {
                assertFalse("count " + count, game.activity.checkvote());
            }
            MainActivity.completelvlsid.add("done" + count);
        }
        // After a finished review flow ("voteapp" set) even a counted level asks no more.
        MainActivity.completelvlsid.clear();
        for (int i = 0; i < 22; i++) MainActivity.completelvlsid.add("done" + i);
        MainActivity.prefs.edit().putInt("voteapp", 1).apply();
        assertFalse(game.activity.checkvote());
    }
}
