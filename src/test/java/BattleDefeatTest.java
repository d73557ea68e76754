/*
 * Sets both members to 1 HP and 隆道 to 0 MP, then loses a battle started on roll 0. The test waits
 * for the all-dead text and the church state (110), reads on, and expects both members alive with
 * full HP and MP.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BattleDefeatTest extends GameDriver {
    @Test
    public void aLostBattleEndsInTheChurchWhichRevivesTheParty() {
        startGame();
        loadSave(40, () -> {
            PartyMember.party[0].hp = 1;
            PartyMember.party[1].hp = 1;
            PartyMember.party[1].mp = 0;
        });
        enterCave();
        rolls(99);
        walk("FRFFLFFLFFRF");
        rolls(0);
        walk("F");
        assertEquals(2, enemies().length);
        choose(FIRE, FIRE);
        choose(FIRE, FIRE);
        waitForText("全部队员死亡");
        arrive(110);
        readText();
        press(FIRE);
        for (int i = 0; i < 2; i++) {
            assertFalse(PartyMember.party[i].dead);
            assertEquals(PartyMember.party[i].maxHp, PartyMember.party[i].hp);
            assertEquals(PartyMember.party[i].maxMp, PartyMember.party[i].mp);
        }
    }
}
