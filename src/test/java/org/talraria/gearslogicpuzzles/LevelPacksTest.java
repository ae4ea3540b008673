package org.talraria.gearslogicpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The level packs and hints in res/values/arrays.xml, as the game loads and plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPacksTest {
    private GamePlayer game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void everyPackLoadsAndEachOfItsLevelsStarts() {
        game = new GamePlayer(1080, 1920);
        MainActivity a = game.activity;
        a.gotopacklist();
        game.frame();
        // The pack list holds exactly eleven packs once its screen has drawn a frame.
        assertEquals(11, a.packlist.size());
        assertTrue(a.packlist.get(0).levelCount >= 6);
        Set<String> ids = new HashSet<>();
        int hinted = 0;
        for (PuzzlePack pack : a.packlist) {
            // A pack that leads to another must have at least as many levels as that pack's unlock
            // threshold; the last pack (next null) is exempt.
            assertTrue(pack.name, pack.next == null || pack.levelCount >= pack.next.unlockThreshold);
            for (int i = 0; i < pack.levelCount; i++) {
                // As startNEXTlvl does: reset, then start the level at curlvl of the active pack.
                a.reset();
                a.activepack = pack;
                MainActivity.curlvl = i;
                a.startlvl();
                String id = (String) pack.levelIds.get(i);
                assertEquals(id, a.curlvlid);
                assertTrue("ids are unique: " + id, ids.add(id));
                assertEquals(id, pack.levels[i].split("@").length - 1, Gear.allGears.size());
                // Every level leaves at least one gear out for the player to place.
                assertTrue(id, Gear.removedGears.size() > 0);
                // Every piece lies on the board (x -1.6..1.6, y -2.5..2.5); a bar reaches right from posX.
                for (Gear g : Gear.allGears) {
                    double span = g instanceof Rack ? ((Rack) g).span : g instanceof BonusSprite ? ((BonusSprite) g).span : 0;
                    double r = span > 0 ? 0 : g.radius;
                    // The 0.001 margin lets a piece touch the edge exactly; a bar counts its span
                    // instead of a radius.
                    assertTrue(id + " on the board", g.posX - r > -1.601 && g.posX + span + r < 1.601 && Math.abs(g.posY) + r < 2.501);
                }
                // A local hint lays out its gears at once; the others are asked of the database.
                boolean local = a.allhints.containsKey(id);
                assertEquals(id, local, a.havehint && Gear.spareGears != null);
                if (local) hinted++;
            }
        }
        // Both kinds of hint must occur: at least one local, and at least one that is not.
        assertTrue(hinted > 0 && hinted < ids.size());
        game.waitFor(() -> game.renderer.gameState == 2, 2000);
        assertEquals(2, game.renderer.gameState);
    }
}
