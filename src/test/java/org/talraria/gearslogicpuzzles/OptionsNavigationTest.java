/*
 * Drives the game with taps, flings, pinches and the back key, given as screen percentages, and
 * reads back the renderer's state, Gear statics, the gamepref preferences, toasts and started
 * intents. Each test builds a fresh GamePlayer, and tearDown closes it. Own levels and completed
 * ids are written into gamepref before the player is built, because the game only sees them when
 * it starts. Navigation steps call reach for the expected screen number before the next tap, so
 * each tap goes to a screen that has finished changing.
 */
package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Options, sounds, navigation and sharing, played from the main menu (hit boxes in percent).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsNavigationTest {
    // An own level in auto-play (flags 2): the motor at the centre meshes a target gear.
    private static final String AUTO_LEVEL = "own1,0,2@0,0,1,24@0.93,0,2,24";

    /**
     * Null until a test builds a player, which is why tearDown checks it before closing.
     */
    private GamePlayer game;

    /**
     * Runs after every test, so the player is also closed when an assertion fails partway through.
     */
    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    /**
     * The same file the game writes theme, battery_save, music, mylevels and completelvlsid to, as
     * the asserts on those keys show.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gamepref", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the set is stored before the next GamePlayer starts.
     * Duplicate level strings collapse in the HashSet.
     */
    private static void ownLevels(String... levels) {
        prefs().edit().putStringSet("mylevels", new HashSet<>(Arrays.asList(levels))).commit();
    }

    /**
     * Stores the ids as completed levels. Callers must do this before building the player for it
     * to affect the start.
     */
    private static void completed(Set<String> ids) {
        prefs().edit().putStringSet("completelvlsid", ids).commit();
    }

    /** Draws frames until screen s shows. */
    private boolean reach(int s) {
        // Also requires the renderer's exiting flag to be off. Returns false after 5000 ms, and
        // callers assert on that result.
        return game.waitFor(() -> game.renderer.gameState == s && !game.renderer.exiting, 5000);
    }

    /**
     * Opens screen 6, then the own-level list on screen 7, then the first cell, which opens that
     * level on play screen 4. Each step is asserted before the next tap.
     */
    private void openOwnLevel() {
        game.tap(50, 79);           // the modes button
        assertTrue(reach(6));
        game.tap(75, 37);           // own levels
        assertTrue(reach(7));
        game.tap(9, 18);            // the first cell
        assertTrue(reach(4));
    }

    /**
     * Checks that the theme tap makes a new renderer that stays on screen 6, and that the settings
     * survive a restart.
     */
    @Test
    public void optionsChangeThemeAndFastModeKeepBothAndOpenThePackLink() {
        game = new GamePlayer(1080, 1920);
        game.tap(50, 79);
        assertTrue(reach(6));

        // Kept so the test can prove the theme change replaced the renderer rather than reusing
        // it.
        GearsRenderer first = game.renderer;
        game.tap(69, 55);           // theme 1 rebuilds the view on the options screen
        GearsRenderer themed = game.renderer;
        assertNotSame(first, themed);
        assertEquals(1, themed.theme);
        assertEquals(6, themed.gameState);
        // Gear.game must follow the new renderer, or gears would still point at the one that was
        // replaced.
        assertSame(themed, Gear.game);

        game.tap(24, 89);           // fast mode
        assertEquals(1, themed.programIndex);
        assertEquals("Fast mode on", ShadowToast.getTextOfLatestToast());

        game.tap(50, 87);           // the pack link
        // Consumes the next started activity. The link's data must equal the mypack string
        // resource.
        Intent link = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(game.activity.getString(R.string.mypack), link.getDataString());

        game.tap(10, 8);            // back
        assertTrue(reach(1));

        // Closing and rebuilding the player shows that the theme and fast mode come back from
        // preferences. Fast mode reappears as programIndex 1.
        game.close();
        game = new GamePlayer(1080, 1920);
        assertEquals(1, game.renderer.theme);
        assertEquals(1, game.renderer.programIndex);
    }

    @Test
    public void batterySaveTogglesAndAThemeChangeClearsIt() {
        game = new GamePlayer(1080, 1920);
        game.tap(50, 79);
        assertTrue(reach(6));
        // The fast-mode button toggles. The first tap turns it on, the second turns it off and
        // stores battery_save 0, and the third stores 1 again.
        game.tap(24, 89);
        assertEquals("Fast mode on", ShadowToast.getTextOfLatestToast());
        game.tap(24, 89);
        assertEquals(0, game.renderer.programIndex);
        assertEquals("Fast mode off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("battery_save", -1));
        game.tap(24, 89);
        assertEquals(1, prefs().getInt("battery_save", -1));

        // battery_save was 1 just before this tap, but the theme change stores 0, and the new
        // renderer starts with programIndex 0.
        game.tap(69, 55);           // the new view starts without it, as the pref now says
        assertEquals(0, game.renderer.programIndex);
        assertEquals(0, prefs().getInt("battery_save", -1));
        assertEquals(1, prefs().getInt("theme", -1));
        GearsRenderer themed = game.renderer;
        // assertSame shows that tapping the current theme builds no new renderer.
        game.tap(69, 55);           // the theme already chosen does nothing
        assertSame(themed, game.renderer);
        game.tap(31, 55);           // theme 0
        assertEquals(0, game.renderer.theme);
        assertEquals(0, prefs().getInt("theme", -1));
    }

    @Test
    public void releasesClickWhileTheMusicIsOffAndTheMusicComesBackOn() {
        // MusicPlayer.player holds one MediaPlayer at a time. Turning music off replaces the
        // looping music with a one-shot click, and turning it on brings back a looping R.raw.music
        // player.
        game = new GamePlayer(1080, 1920);
        MediaPlayer music = MusicPlayer.player;
        assertEquals(R.raw.music, shadowOf(music).getSourceResId());
        assertTrue(music.isLooping() && music.isPlaying());

        game.tap(20, 89);           // the menu's music button
        assertFalse(game.activity.music);
        assertFalse(prefs().getBoolean("music", true));
        MediaPlayer click = MusicPlayer.player;
        int sound = shadowOf(click).getSourceResId();
        // The click sound is one of two resources, so the test accepts either one.
        assertTrue(sound == R.raw.click_1 || sound == R.raw.click_2);
        assertTrue(click.isPlaying());
        assertFalse(click.isLooping());

        game.tap(20, 89);
        assertTrue(game.activity.music);
        music = MusicPlayer.player;
        assertEquals(R.raw.music, shadowOf(music).getSourceResId());
        assertTrue(music.isLooping() && music.isPlaying());
        // With music on, a plain tap keeps the same player object, so a click does not replace the
        // music.
        game.tap(50, 30);           // a tap while the music plays leaves it playing
        assertSame(music, MusicPlayer.player);
        assertTrue(music.isPlaying());
    }

    @Test
    public void pinchZoomsOnlyOnPlayScreensBetween4And5498() {
        ownLevels(AUTO_LEVEL);
        // A screen this large gives the two fingers of a pinch room to move.
        game = new GamePlayer(2160, 3840);  // room for two fingers to close in
        // On the menu, a pinch leaves zoomFactor at its lower bound of 4.0.
        game.pinch(3f);
        assertEquals(4.0f, game.renderer.settings.zoomFactor, 0f);
        openOwnLevel();
        // The eye distance of the unzoomed view, compared later after zooming in and after zooming
        // back out.
        float whole = game.renderer.eyeZ;

        // A 1.5 pinch lands strictly between the bounds and sets mode 2.
        game.pinch(1.5f);
        float zoom = game.renderer.settings.zoomFactor;
        assertTrue(zoom > 4.0f && zoom < 5.498f);
        assertEquals(2, game.renderer.mode);
        // A further 3x pinch clamps zoomFactor at 5.498 and sets mode 1. At both bounds the
        // asserts tie pinchScale to zoomFactor minus 3: 4.0 gives 1.0, and 5.498 gives 2.498.
        game.pinch(3f);
        assertEquals(5.498f, game.renderer.settings.zoomFactor, 0f);
        assertEquals(2.498f, game.renderer.settings.pinchScale, 1e-5f);
        assertEquals(1, game.renderer.mode);
        assertTrue(game.renderer.eyeZ < whole);

        // A small pinch-in gives mode 0. The 0.3 pinch then clamps back to 4.0 and restores eyeZ
        // to its unzoomed value within 1e-5.
        game.pinch(0.8f);
        assertEquals(0, game.renderer.mode);
        game.pinch(0.3f);
        assertEquals(4.0f, game.renderer.settings.zoomFactor, 0f);
        assertEquals(1.0f, game.renderer.settings.pinchScale, 0f);
        assertEquals(1, game.renderer.mode);
        assertEquals(whole, game.renderer.eyeZ, 1e-5f);
    }

    @Test
    public void backUnpausesThenLeavesEachScreenAsOnBackPressedSays() {
        // openOwnLevel needs an own level later in this test.
        ownLevels(AUTO_LEVEL);
        // Every level of the first pack done (and one more, so the game is not new): its list opens.
        Set<String> done = new HashSet<>(Collections.singleton("other"));
        // A level's id is the text before the first comma of its part before the first '@'. For
        // example, AUTO_LEVEL gives own1.
        for (String level : RuntimeEnvironment.getApplication().getResources().getStringArray(2130903054)) {
            done.add(level.split("@")[0].split(",")[0]);
        }
        completed(done);
        game = new GamePlayer(1080, 1920);

        // With this progress stored, Play leads to the pack list on screen 9.
        game.tap(50, 58);           // play: the pack list
        assertTrue(reach(9));
        game.tap(85, 16.5f);        // the first pack's level list
        assertTrue(reach(7));
        game.back();                // a classic list goes to the pack list
        assertTrue(reach(9));
        game.back();
        assertTrue(reach(1));

        game.tap(50, 79);
        assertTrue(reach(6));
        game.back();
        assertTrue(reach(1));

        // On a play screen, back toggles pause. The first press sets gamestop, and the second
        // clears it and returns brightness to 1.0 on screen 4.
        openOwnLevel();
        game.back();                // a play screen pauses
        assertTrue(game.activity.gamestop);
        game.back();                // and unpauses
        assertFalse(game.activity.gamestop);
        assertEquals(1.0f, game.renderer.brightness, 0f);
        assertEquals(4, game.renderer.gameState);
        // Pauses again so that the tap at 30,50 hits the pause overlay's level-list button.
        game.back();
        game.tap(30, 50);           // the pause's level list: an own list goes to the menu
        assertTrue(reach(7));
        game.back();
        assertTrue(reach(1));

        // Back on the main menu finishes the activity.
        game.back();
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void pauseOverlayButtonsResumeToggleMusicMailAndDeleteAnOwnLevel() {
        // Two own levels are stored, so exactly one should remain in mylevels after the delete.
        ownLevels(AUTO_LEVEL, "own2,0,0@0,0,1,24");
        game = new GamePlayer(1080, 1920);
        openOwnLevel();

        game.back();
        // Waits 300 ms so the pause has time to dim brightness below 1.0 before the check.
        game.waitMs(300);
        assertTrue(game.renderer.brightness < 1.0f);
        game.tap(30, 32);           // music
        assertFalse(game.activity.music);
        game.tap(70, 50);           // resume
        assertFalse(game.activity.gamestop);
        assertEquals(1.0f, game.renderer.brightness, 0f);

        game.back();
        // The e-mail button first shows a yes/no dialog, which the test reads through status() and
        // then answers.
        game.tap(30, 67);           // e-mail, with the place in the game
        assertTrue(game.status().contains("dialog=\"Write to the developers?\""));
        game.dialog("yes");
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().getSchemeSpecificPart().endsWith(" 234 1"));

        // Recorded before the delete, so the remaining entry can be checked not to be this level.
        String open = game.activity.curlvlid;
        game.tap(70, 67);           // restart of an own level deletes it, after a yes
        assertTrue(game.status().contains("dialog=\"" + game.activity.getString(R.string.restartmylevel)));
        game.dialog("yes");
        assertTrue(reach(7));       // the list of the own levels left
        Set<String> left = prefs().getStringSet("mylevels", null);
        assertEquals(1, left.size());
        // Each stored level string begins with its id, so startsWith tells whether the opened
        // level was removed.
        assertFalse(left.iterator().next().startsWith(open));
    }

    @Test
    public void toothSizeFlingsCycleAndToolOneKeepsAtLeast24Teeth() {
        Set<String> done = new HashSet<>();
        for (int i = 0; i < 45; i++) done.add("done" + i);
        completed(done);
        game = new GamePlayer(1080, 1920);
        game.tap(50, 79);
        assertTrue(reach(6));
        // The first tap asks for sign-in. After signing in as Maker, the same tap opens the editor
        // on screen 3.
        game.tap(25, 37);           // make a level, signed in
        game.signin("Maker");
        game.tap(25, 37);
        assertTrue(reach(3));

        // Flings at 10% height change the tooth size. Five right flings are enough to reach the
        // lower stop of 8 from the starting size.
        for (int i = 0; i < 5; i++) game.fling(20, 10, 80, 10);   // right: smaller, down to 8
        assertEquals(8, Gear.toothChoice);
        StringBuilder sizes = new StringBuilder();
        // Left flings step 8, 12, 24, 30, 36, 72 and stay at 72 on the sixth, as the expected
        // string records. charnum then holds the digits of the current size.
        for (int i = 0; i < 6; i++) {
            game.fling(80, 10, 20, 10);                              // left: larger, up to 72
            sizes.append(Gear.toothChoice).append(' ');
        }
        assertEquals("12 24 30 36 72 72 ", sizes.toString());
        assertEquals("72", new String(MainActivity.charnum));
        sizes.setLength(0);
        // Right flings walk the same sizes back down and stop at 8.
        for (int i = 0; i < 6; i++) {
            game.fling(20, 10, 80, 10);
            sizes.append(Gear.toothChoice).append(' ');
        }
        assertEquals("36 30 24 12 8 8 ", sizes.toString());

        // A fling at 5% height moves the tool strip instead. Moving to tool 1 raises the tooth
        // size from 8 to 24.
        game.fling(80, 5, 20, 5);   // the tool strip to tool 1 raises the size to 24
        assertEquals(1, game.renderer.settings.toolMode);
        assertEquals(24, Gear.toothChoice);
        assertEquals("24", new String(MainActivity.charnum));
        game.fling(20, 10, 80, 10); // and tool 1 goes no lower
        assertEquals(24, Gear.toothChoice);
        // Going up to 30 and back down still stops at 24 while tool 1 is active.
        game.fling(80, 10, 20, 10);
        game.fling(20, 10, 80, 10);
        assertEquals(24, Gear.toothChoice);

        // The strip clamps rather than wraps. Nine left flings from tool 1 stop at 8, not 10, and
        // nine right flings from 8 stop at 0.
        for (int i = 0; i < 9; i++) game.fling(80, 5, 20, 5);
        assertEquals(8, game.renderer.settings.toolMode);
        for (int i = 0; i < 9; i++) game.fling(20, 5, 80, 5);
        assertEquals(0, game.renderer.settings.toolMode);
    }

    @Test
    public void flingOnAHeldMotorInAutoPlaySpinsItWithTheSwipe() {
        ownLevels(AUTO_LEVEL);
        game = new GamePlayer(1080, 1920);
        openOwnLevel();
        Gear motor = null;
        Gear target = null;
        // In AUTO_LEVEL the motor is the type 1 piece and the target is the type 2 piece.
        for (Gear g : Gear.allGears) {
            if (g.type == 1) motor = g;
            if (g.type == 2) target = g;
        }
        // An auto-play motor starts at rest until it is flung.
        assertEquals(0.0, motor.angularSpeed, 0.0);

        // The game's timer slows a spinning motor as it runs, so only the senses are certain.
        game.fling(50, 50, 60, 51); // below the centre to the right: anticlockwise
        // A positive angularSpeed goes with clockwise false. The meshed target becomes driven and
        // turns with the opposite sign.
        assertTrue(motor.angularSpeed > 0.2);
        assertFalse(motor.clockwise);
        assertTrue(target.driven);
        assertTrue(target.angularSpeed < 0.0);
        // An upward swipe on the motor's left side reverses it: the motor turns negative and
        // clockwise, and the target turns positive.
        game.fling(48, 57, 48, 12); // up on its left side: clockwise
        assertTrue(motor.angularSpeed < 0.0);
        assertTrue(motor.clockwise);
        assertTrue(target.angularSpeed > 0.0);
    }

    @Test
    public void levelListPagesFlingWhileAnotherPageExists() {
        // Thirty-six own levels fill exactly two pages, since pageIndex never passes 1.
        String[] levels = new String[36];
        for (int i = 0; i < levels.length; i++) levels[i] = "own" + i + ",0,0@0,0,1,24";
        ownLevels(levels);
        game = new GamePlayer(1080, 1920);
        game.tap(50, 79);
        assertTrue(reach(6));
        game.tap(75, 37);
        assertTrue(reach(7));

        // A left fling advances only while a next page exists, and a right fling stops at page 0.
        game.fling(80, 50, 20, 50); // left: the next page
        assertEquals(1, game.renderer.pageIndex);
        game.fling(80, 50, 20, 50); // no third page
        assertEquals(1, game.renderer.pageIndex);
        game.fling(20, 50, 80, 50); // right: back
        assertEquals(0, game.renderer.pageIndex);
        game.fling(20, 50, 80, 50);
        assertEquals(0, game.renderer.pageIndex);
    }
}
