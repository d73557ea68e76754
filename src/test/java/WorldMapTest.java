/*
 * Checks cursor wrapping on the world map and a visit to the village at 40. It then checks the
 * quit prompt: the first SOFT_RIGHT asks, a second cancels, and FIRE after it confirms and returns
 * to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest extends GameDriver {
    @Test
    public void placesAreChosenAndVisitedAndQuittingReturnsToTheTitle() {
        startGame();
        // Gold 999 makes the reset to 200 after quitting detectable.
        loadSave(10, () -> PartyMember.gold = 999);
        readText();
        press(SOFT_RIGHT);
        arrive(30);
        // Starting at 0, LEFT moves to 1 and another LEFT wraps back to 0.
        assertEquals(0, MapScreen.cursor);
        press(LEFT);
        assertEquals(1, MapScreen.cursor);
        // Only two places before progress 40: the cursor wraps.
        press(LEFT);
        assertEquals(0, MapScreen.cursor);
        press(RIGHT);
        assertEquals(1, MapScreen.cursor);
        press(FIRE);
        arrive(40);
        readText();
        press(SOFT_RIGHT);
        arrive(30);
        press(SOFT_RIGHT);
        // The first SOFT_RIGHT only opens the prompt; it does not quit.
        assertTrue(MapScreen.quitConfirming);
        press(SOFT_RIGHT);
        assertFalse(MapScreen.quitConfirming);
        press(SOFT_RIGHT, FIRE);
        arrive(60);
        // Quitting to the title restores the new-game gold of 200 and a party of one.
        assertEquals(200, PartyMember.gold);
        assertEquals(1, PartyMember.partySize);
        assertEquals(MenuScreen.SCREEN_MENU, MenuScreen.currentScreen);
    }
}
