/*
 * Plays the story from progress 10: the bar owner at 70 raises it to 20, the item shop at 90 to
 * 30, and back at 70 to 40. The last step adds 隆道, so the party size is 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TavernStoryTest extends GameDriver {
    @Test
    public void barOwnerThenItemShopThenTavernJoinsTheParty() {
        startGame();
        loadSave(10, () -> { });
        readText();
        press(FIRE, FIRE);
        arrive(70);
        press(RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(20, GameWorld.progress);
        readText();
        waitFor(() -> getInt(StageScene.class, "state") == 10);
        press(SOFT_RIGHT);
        arrive(40);
        scrollVillage(LEFT, LEFT, LEFT);
        press(FIRE, FIRE);
        arrive(90);
        assertEquals(30, GameWorld.progress);
        waitForText("隆道");
        answer();
        arrive(70);
        assertEquals(40, GameWorld.progress);
        readText();
        arrive(40);
        assertEquals(2, PartyMember.partySize);
    }
}
