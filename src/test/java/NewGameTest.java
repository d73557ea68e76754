/*
 * Follows a new game from the title: FIRE reaches the help screen in world state 60, and a second
 * FIRE reaches 50 at progress 10.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameDriver {
    @Test
    public void storyScrollIsSkippedAndThePalaceOpeningPlays() {
        startGame();
        press(FIRE);
        waitFor(() -> MenuScreen.currentScreen == MenuScreen.SCREEN_HELP);
        assertEquals(60, GameWorld.state);
        press(FIRE);
        arrive(50);
        assertEquals(10, GameWorld.progress);
        // Stage state 20 is the opening text; once it is read, the scene goes to state 10, its
        // menu.
        assertEquals(20, getInt(StageScene.class, "state"));
        readText();
        waitFor(() -> getInt(StageScene.class, "state") == 10);
    }
}
