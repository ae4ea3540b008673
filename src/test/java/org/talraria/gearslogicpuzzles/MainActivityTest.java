/*
 * Starts the game on a 1080 by 1920 screen and checks that it opens on screen 1 with three saved
 * gears, and that the first gear's angle changes within two seconds of waiting.
 */
package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private GamePlayer game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void startsToTheMainMenuWithItsGearsTurning() {
        game = new GamePlayer(1080, 1920);
        assertEquals(1, game.renderer.gameState);
        assertEquals(3, Gear.savedGears.size());
        double before = Gear.savedGears.get(0).angle;
        assertTrue(game.waitFor(() -> Gear.savedGears.get(0).angle != before, 2000));
    }
}
