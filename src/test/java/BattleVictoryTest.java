import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 里昂 starts with 11 exp. A won battle adds the monster's gold to the 200 held and its exp to each
 * member, and lifts 里昂 to level 2 with a higher maxHp.
 */
public class BattleVictoryTest extends GameDriver {
    @Test
    public void victoryPaysOutAndLevelsUpAMemberPastItsThreshold() {
        startGame();
        loadSave(40, () -> PartyMember.party[0].exp = 11);
        enterCave();
        rolls(11);
        walk("F");
        Enemy monster = enemies()[0];
        choose(FIRE, FIRE);
        choose(FIRE, FIRE);
        waitForText("获得经验值" + monster.exp + "获得金币" + monster.gold);
        waitForText("里昂升级了");
        waitFor(() -> GameWorld.state == 10);
        assertTrue(monster.defeated);
        // The members gain the monster's exp and the party its gold.
        assertEquals(200 + monster.gold, PartyMember.gold);
        assertEquals(monster.exp, PartyMember.party[1].exp);
        assertEquals(2, PartyMember.party[0].level);
        // Implies 12 exp to leave level 1, with the rest carried over. A monster worth 5 exp would
        // leave 11 + 5 - 12 = 4.
        assertEquals(11 + monster.exp - 12, PartyMember.party[0].exp);
        assertTrue(PartyMember.party[0].maxHp > 24);
    }
}
