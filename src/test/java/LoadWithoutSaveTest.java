/*
 * Checks that loading with no save present starts a new game: progress, gold and party size go
 * back to 0, 200 and 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadWithoutSaveTest extends GameDriver {
    @Test
    public void loadWithoutSaveStartsANewGame() {
        startGame();
        GameWorld.progress = 30;
        PartyMember.gold = 5;
        PartyMember.partySize = 3;
        press(RIGHT, FIRE);
        waitFor(() -> MenuScreen.currentScreen == MenuScreen.SCREEN_HELP);
        assertEquals(0, GameWorld.progress);
        assertEquals(200, PartyMember.gold);
        assertEquals(1, PartyMember.partySize);
    }
}
