/*
 * Loads progress 10, goes through the map to the palace at 50 and checks that the opening does not
 * replay. It then picks a character, hears its speech, and leaves to the map with SOFT_RIGHT.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PalaceTest extends GameDriver {
    static int sceneState() {
        return getInt(StageScene.class, "state");
    }

    @Test
    public void charactersArePickedAndHeardAndClearLeavesForTheMap() {
        startGame();
        loadSave(10, () -> { });
        readText();
        press(SOFT_RIGHT);
        arrive(30);
        press(FIRE);
        arrive(50);
        // The opening has played already: the menu shows.
        assertEquals(10, sceneState());
        assertEquals(10, GameWorld.progress);
        press(LEFT);
        // Index 4 after LEFT, then 1 after two RIGHTs, fits a wrap over five entries: 0 back to 4,
        // then 4 to 0 to 1.
        assertEquals(4, getInt(StageScene.class, "selectedIndex"));
        press(RIGHT, RIGHT);
        assertEquals(1, getInt(StageScene.class, "selectedIndex"));
        press(FIRE);
        // Picking a character switches the scene to its speech state, 20, until the text is read.
        assertEquals(20, sceneState());
        waitForText("将军塔伦");
        readText();
        waitFor(() -> sceneState() == 10);
        press(SOFT_RIGHT);
        arrive(30);
    }
}
