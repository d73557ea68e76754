/*
 * Checks place scrolling and the menu in the village at progress 40. It then checks the smithy
 * visit at 80, which turns the party away and returns to the village, and leaving for the map at
 * 30 with SOFT_RIGHT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VillageTest extends GameDriver {
    static boolean menuOpen() {
        return (Boolean) get(VillageScene.class, "inDialog");
    }

    @Test
    public void placesScrollTheMenuEntersTheSmithyAndClearLeaves() {
        startGame();
        loadSave(40, () -> { });
        scrollVillage(RIGHT);
        assertEquals(5, VillageScene.selectedIndex);
        scrollVillage(LEFT, LEFT);
        assertEquals(1, VillageScene.selectedIndex);
        press(FIRE);
        // FIRE on a place first opens the dialog menu; SOFT_RIGHT closes it without leaving the
        // village.
        assertTrue(menuOpen());
        press(SOFT_RIGHT);
        assertFalse(menuOpen());
        press(FIRE, FIRE);
        arrive(80);
        // The smithy only answers that tools are short and sends the party back to 40.
        waitForText("工具不太够");
        answer();
        arrive(40);
        press(SOFT_RIGHT);
        arrive(30);
    }
}
