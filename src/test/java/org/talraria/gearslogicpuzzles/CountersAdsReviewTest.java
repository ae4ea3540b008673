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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.yandex.mobile.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Usage counters in the database, the interstitial and rewarded ads, and the review prompt, as a
 * player meets them from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CountersAdsReviewTest {
    private GamePlayer game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    /** A fresh install with an empty database: Play starts the first level, 100001. */
    private void start() {
        game = new GamePlayer(1080, 1920);
        // Writing null at the root empties the database, so every counter starts from nothing.
        game.activity.mDatabase.setValue(null);
        game.tap(50, 58);
        settle();
        assertEquals("100001", game.activity.curlvlid);
    }

    /** Lets n seconds of the game's clock pass, each one counted by the game's own timer. */
    private void secondsPass(int n) {
        for (int i = 0; i < n; i++) {
            int before = game.activity.lastshowadtimer;
            // Moving the looper's clock on one second lets the game's timer count that second; the
            // wait below then sees the tick.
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
        // Both markers are cleared first, so the waits below only see values set by this
        // completion.
        MainActivity.charscore = null;
        game.activity.animextragear = false;
        // At most ten seconds; the next line still waits if the score has not yet appeared.
        for (int i = 0; i < 10 && MainActivity.charscore == null; i++) secondsPass(1);
        assertTrue(game.waitFor(() -> MainActivity.charscore != null, 5000));
        if (first) assertTrue(game.waitFor(() -> game.activity.animextragear, 5000));
        assertTrue(game.activity.finish);
    }

    @Test
    public void finishingAClassicLevelCountsItAndThePanelButtonsTouched() {
        start(); // the pack stays unfinished, so the finish panel offers restart
        game.drag(0, -1.5, 0, 0.3); // 100001: the gear up into the gap
        finishLevel(true);
        assertEquals(1L, game.stored("stats/start/001"));
        assertEquals(1L, game.stored("stats/completelvlcounter"));
        assertNull(game.stored("stats/allcomplete")); // not every pack is done

        game.tap(50, 70); // the finish panel's restart
        assertEquals(1L, game.stored("stats/touch/restartbtntouch"));
        assertFalse(game.activity.finish);
        settle();
        game.drag(0, -1.5, 0, 0.3); // 100001: the gear up into the gap
        finishLevel(false);
        assertEquals(2L, game.stored("stats/start/001"));
        assertEquals(2L, game.stored("stats/completelvlcounter"));

        game.tap(76, 50); // share: the first level's number and the score
        assertEquals(1L, game.stored("stats/touch/sharebtntouch"));
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(String.format(game.activity.getString(2131952104), 1, 3) // level 1, 3 points
                + " " + game.activity.getString(2131951845), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void completedLevelNumbersArePaddedToThreeDigitsAndOnlyClassicLevelsCount() {
        start(); // left unsolved, so only the calls below count
        MainActivity activity = game.activity;
        // The key is curlvl plus 1, padded to three digits: 8 gives "009" and 99 gives "100".
        int[] levels = {8, 98, 99};
        String[] keys = {"009", "099", "100"};
        for (int i = 0; i < levels.length; i++) {
            MainActivity.curlvl = levels[i];
            activity.oncompletelvl();
            assertEquals(keys[i], 1L, game.stored("stats/start/" + keys[i]));
        }
        assertEquals(3L, game.stored("stats/completelvlcounter"));

        // Completions in user and moder modes leave the classic counter at 3.
        activity.mode = LevelMode.user;
        activity.oncompletelvl();
        activity.mode = LevelMode.moder;
        activity.oncompletelvl();
        assertEquals(3L, game.stored("stats/completelvlcounter"));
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
        start();
        InterstitialAd loaded = game.activity.mInterstitialAd;
        assertNotNull(loaded); // loaded at start
        pauseAndRestart();
        // The first restart leaves the ad timer at 115.
        assertEquals(115, game.activity.lastshowadtimer);
        assertFalse(game.activity.gamestop); // no ad yet

        // 39 seconds bring the timer to 154, one short of the 155 at which an ad shows.
        secondsPass(39);
        assertEquals(154, game.activity.lastshowadtimer);
        pauseAndRestart();
        assertFalse(game.activity.gamestop);

        secondsPass(1);
        pauseAndRestart();
        assertTrue(game.activity.gamestop); // paused under the ad
        // Showing an ad resets the timer to 0.
        assertEquals(0, game.activity.lastshowadtimer);
        assertEquals("100001", game.activity.curlvlid);

        // The ad played to its end and the next one loaded. Its own screen covered the game (the
        // stand-in opens none, so the host plays that part): the game runs again on resume.
        InterstitialAd next = game.activity.mInterstitialAd;
        assertNotNull(next);
        assertNotSame(loaded, next);
        // Pausing and resuming the host is what lets the game run again after the ad's screen.
        game.controller.pause();
        game.controller.resume();
        game.frame();
        assertFalse(game.activity.gamestop);

        pauseAndRestart(); // the timer started again at 0
        assertFalse(game.activity.gamestop);
        // No new ad is loaded while the current one has not been shown.
        assertSame(next, game.activity.mInterstitialAd);
        secondsPass(155);
        pauseAndRestart(); // the second ad shows
        assertTrue(game.activity.gamestop);
        assertNotSame(next, game.activity.mInterstitialAd);
    }

    @Test
    public void aRewardedAdThatCannotShowSaysWhetherTheDeviceIsOffline() {
        start();
        // Two presses before the first ad has played: the same ad cannot show again.
        game.activity.showhint();
        assertNull(ShadowToast.getTextOfLatestToast());
        game.activity.showhint();
        assertEquals(game.activity.getString(2131952277), ShadowToast.getTextOfLatestToast());
        game.frame();

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the device is offline, so the toast text changes.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.activity.showhint();
        game.activity.showhint();
        assertEquals(game.activity.getString(2131951858), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFifthCompletedLevelAsksForAReviewOnceAndTheGameGoesOnAfterTheError() {
        start();
        // Four made-up ids plus 100001 make the fifth completed level.
        for (int i = 1; i <= 4; i++) MainActivity.completelvlsid.add("done" + i);
        game.drag(0, -1.5, 0, 0.3); // 100001: the gear up into the gap
        finishLevel(true);
        assertEquals(5, MainActivity.completelvlsid.size());

        game.tap(50, 50); // next: the review request goes first
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("Play Store app is either not installed")));
        // The flow failed, so "voteapp" is still unset and 0 is read.
        assertEquals(0, MainActivity.prefs.getInt("voteapp", 0)); // its error branch sets nothing
        assertTrue(game.activity.finish);
        assertEquals("100001", game.activity.curlvlid);

        game.tap(50, 50); // next again: no second request, the next level starts
        assertTrue(game.waitFor(() -> "100002".equals(game.activity.curlvlid), 5000));
        assertFalse(game.activity.finish);
    }

    @Test
    public void theReviewIsAskedOnlyAtItsCountsAndNeverAfterAVote() {
        game = new GamePlayer(1080, 1920);
        // Six completed levels is not one of the counts that ask.
        for (int i = 0; i < 6; i++) MainActivity.completelvlsid.add("done" + i);
        assertFalse("count 6", game.activity.checkvote());
        // After a finished review flow ("voteapp" set) even a counted level asks no more.
        MainActivity.completelvlsid.remove("done0");
        MainActivity.prefs.edit().putInt("voteapp", 1).apply();
        assertFalse(game.activity.checkvote());
    }
}
