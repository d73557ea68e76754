/*
 * Even on roll 0, the entrance cell (tile 4) starts no battle and the state stays 10. One step
 * north onto (7, 1), tile 3, with the same roll starts a battle (state 20).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CaveEncounterTest extends GameDriver {
    @Test
    public void aStepOnFloorStartsABattleOnAWinningRollAndAQuietCellNever() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        rolls(0);
        assertEquals(4, FieldScreen.currentTileIndex());
        assertFalse(BattleScene.tryStartEncounter());
        assertEquals(10, GameWorld.state);
        press(UP);
        waitFor(() -> GameWorld.state == 20);
        assertEquals(3, FieldScreen.currentTileIndex());
    }
}
