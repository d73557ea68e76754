/*
 * With roll 0, DOWN then FIRE fails to retreat: the turn is spent, both members' slotUsage[0] read
 * -1, and the monster is untouched. With roll 99 the retreat succeeds and play returns to the cave
 * (state 10).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleFleeTest extends GameDriver {
    @Test
    public void aFailedRetreatSpendsTheTurnAndAGoodRollEndsTheBattle() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        rolls(0);
        walk("F");
        int monsterHp = enemies()[0].hp;
        choose(DOWN, FIRE);
        waitForText("撤退失败");
        endRound();
        assertEquals(-1, PartyMember.party[0].slotUsage[0]);
        assertEquals(-1, PartyMember.party[1].slotUsage[0]);
        assertEquals(monsterHp, enemies()[0].hp);
        rolls(99);
        choose(DOWN, FIRE);
        waitForText("队伍撤退");
        waitFor(() -> GameWorld.state == 10);
    }
}
