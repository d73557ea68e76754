/*
 * Walks the cave's party menu through ChoiceMenu's private screenMode. FIRE opens mode 1, RIGHT
 * and FIRE give 3, and SOFT_RIGHT goes back to 1. DOWN and FIRE give 4, after which FIRE closes
 * the menu. Reopening with LEFT and FIRE gives 5, and two SOFT_RIGHT presses step back to 1 and
 * then close, leaving the cave state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CaveMenuTest extends GameDriver {
    static int menuMode() {
        return getInt(ChoiceMenu.class, "screenMode");
    }

    static boolean menuOpen() {
        return (Boolean) get(FieldScreen.class, "menuOpen");
    }

    @Test
    public void itemsStatusAndMagicOpenAndCloseFromTheCave() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        press(FIRE);
        assertTrue(menuOpen());
        assertEquals(1, menuMode());
        press(RIGHT, FIRE);
        assertEquals(3, menuMode());
        press(SOFT_RIGHT);
        assertEquals(1, menuMode());
        press(DOWN, FIRE);
        assertEquals(4, menuMode());
        press(FIRE);
        assertFalse(menuOpen());
        press(FIRE, LEFT, FIRE);
        assertEquals(5, menuMode());
        press(SOFT_RIGHT);
        assertEquals(1, menuMode());
        press(SOFT_RIGHT);
        assertFalse(menuOpen());
        assertEquals(10, GameWorld.state);
    }
}
