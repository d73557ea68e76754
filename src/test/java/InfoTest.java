/*
 * Checks that the title menu's info page, opened with RIGHT, RIGHT, FIRE, goes back to the menu on
 * both FIRE and SOFT_RIGHT.
 */
import org.junit.Test;

public class InfoTest extends GameDriver {
    @Test
    public void infoPageClosesOnFireAndOnClear() {
        startGame();
        for (int key : new int[] {FIRE, SOFT_RIGHT}) {
            press(RIGHT, RIGHT, FIRE);
            waitFor(() -> MenuScreen.currentScreen == MenuScreen.SCREEN_INFO);
            press(key);
            waitFor(() -> MenuScreen.currentScreen == MenuScreen.SCREEN_MENU);
            // LEFT, LEFT returns the cursor to where the loop began, so the next pass opens the
            // info page again.
            press(LEFT, LEFT);
        }
    }
}
