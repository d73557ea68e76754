/*
 * Checks that launching shows the splash screen in world state -1 first and then the title menu
 * once the state reaches 60.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameDriver {
    @Test
    public void splashThenTitleMenu() {
        launch();
        waitFor(() -> Light.instance != null);
        assertEquals(-1, GameWorld.state);
        assertEquals(MenuScreen.SCREEN_SPLASH, MenuScreen.currentScreen);
        waitFor(() -> GameWorld.state == 60);
        assertEquals(MenuScreen.SCREEN_MENU, MenuScreen.currentScreen);
    }
}
