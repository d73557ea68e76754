import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 隆道, at 5 HP and 3 MP, casts 恢复 on himself, which brings his HP to 20 and his MP to 0. A second
 * cast with no MP shows the MP message, costs nothing, and the turn still passes to 里昂's 3-damage
 * attack.
 */
public class BattleMagicTest extends GameDriver {
    @Test
    public void healingSpellHealsTheChosenMemberUntilMpRunsOut() {
        startGame();
        loadSave(40, () -> {
            PartyMember.party[1].hp = 5;
            PartyMember.party[1].mp = 3;
        });
        enterCave();
        rolls(0);
        walk("F");
        choose(FIRE, FIRE);
        // 隆道 casts 恢复 on himself.
        choose(LEFT, FIRE, FIRE, RIGHT, FIRE);
        endRound();
        assertEquals(20, PartyMember.party[1].hp);
        assertEquals(0, PartyMember.party[1].mp);
        int monsterHp = enemies()[0].hp;
        choose(FIRE, FIRE);
        choose(LEFT, FIRE, FIRE, RIGHT, FIRE);
        waitForText("MP不够");
        endRound();
        assertEquals(0, PartyMember.party[1].mp);
        // The turn passed on to 里昂, whose attack still landed.
        assertEquals(monsterHp - 3, enemies()[0].hp);
    }
}
