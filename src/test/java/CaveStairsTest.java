/*
 * The walk reaches floor 0's stairs at (1, 8) and arrives on floor 1 at (8, 8). Stepping off and
 * back on (F then B) is needed because arriving does not count as a step, and it returns the
 * player to floor 0 at (1, 8).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CaveStairsTest extends GameDriver {
    @Test
    public void stairsLeadDownAndBackUp() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        rolls(99);
        walk("FRFFLFFLFFRFFFFRFFRFFLFFLFFRFFF");
        assertEquals(1, FieldScreen.stageIndex);
        assertEquals(8, getInt(FieldScreen.class, "row"));
        assertEquals(8, getInt(FieldScreen.class, "column"));
        walk("FB");
        assertEquals(0, FieldScreen.stageIndex);
        assertEquals(1, getInt(FieldScreen.class, "row"));
        assertEquals(8, getInt(FieldScreen.class, "column"));
    }
}
