import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Gives both members overwhelming stats, walks to floor 1 and on to the Demon King's cell at (1,
 * 1), and wins the one-monster battle against type 10. The test then presses FIRE until the MIDlet
 * is gone, noting whether any line showed the ending text, and checks no level was gained.
 */
public class DemonKingTest extends GameDriver {
    @Test
    public void defeatingTheDemonKingShowsTheEndingAndExits() {
        startGame();
        loadSave(40, () -> {
            for (int i = 0; i < 2; i++) {
                PartyMember.party[i].attack = 300;
                PartyMember.party[i].defense = 200;
                PartyMember.party[i].speed = 50;
            }
        });
        enterCave();
        rolls(99);
        walk("FRFFLFFLFFRFFFFRFFRFFLFFLFFRFFF");
        walk("FFFLFFFRFFLFFRFFLFF");
        assertEquals(1, enemies().length);
        assertEquals(10, enemies()[0].type);
        choose(FIRE, FIRE);
        choose(FIRE, FIRE);
        waitFor(() -> BattleScene.gameOver);
        boolean ending = false;
        while (Light.instance != null) {
            ending |= shows("魔王：");
            key(FIRE);
            sleep(100);
        }
        assertTrue(ending);
        assertEquals(1, PartyMember.party[0].level);
    }
}
