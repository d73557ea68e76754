import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * From the entrance, LEFT faces west and a step into the wall at (8, 0) fails. Facing north, a
 * step reaches (7, 1). Facing east, UP reaches (7, 2), and DOWN steps back to (7, 1) while keeping
 * the facing. Turning north and stepping back onto the entrance leaves for the world map (state
 * 30).
 */
public class CaveWalkTest extends GameDriver {
    @Test
    public void wallsBlockStepsTurnsChangeTheWayAndTheEntranceLeadsOut() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        rolls(99);
        press(LEFT);
        assertEquals(3, getInt(FieldScreen.class, "facing"));
        assertFalse(FieldScreen.handleKey(0));
        assertEquals(8, getInt(FieldScreen.class, "row"));
        assertEquals(1, getInt(FieldScreen.class, "column"));
        press(RIGHT);
        assertTrue(FieldScreen.handleKey(0));
        assertEquals(7, getInt(FieldScreen.class, "row"));
        press(RIGHT, UP);
        assertEquals(2, getInt(FieldScreen.class, "column"));
        press(DOWN);
        assertEquals(1, getInt(FieldScreen.class, "column"));
        assertEquals(1, getInt(FieldScreen.class, "facing"));
        assertEquals(10, GameWorld.state);
        // Back onto the entrance: out to the world map.
        press(LEFT, DOWN);
        arrive(30);
    }
}
