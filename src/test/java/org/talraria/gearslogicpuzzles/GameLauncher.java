package org.talraria.gearslogicpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game in its host here and replays a touch script (README, "Start the program"):
 * mvn test -Dtest=GameLauncher -Dplay.script=FILE [-Dplay.width=1080 -Dplay.height=1920].
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void play() throws Exception {
        GamePlayer game = new GamePlayer(Integer.getInteger("play.width", 1080), Integer.getInteger("play.height", 1920));
        System.out.println("start: " + game.status());
        String script = System.getProperty("play.script");
        // With no script given, only the start state is printed.
        if (script != null) {
            for (String line : Files.readAllLines(Paths.get(script))) {
                // Blank lines and lines that start with # are comments in the script.
                if (line.isBlank() || line.startsWith("#")) continue;
                // An unknown step throws, which ends the run before close is reached.
                game.step(line);
                System.out.println(line.trim() + ": " + game.status());
            }
        }
        game.close();
    }
}
