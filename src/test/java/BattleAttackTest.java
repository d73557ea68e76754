/*
 * Checks a two-monster battle. With rolls at 99, the walk meets no monster; one more step with
 * rolls at 11 starts the battle. Both members attack the monster picked with RIGHT, and the other
 * monster keeps its HP and is the only one to strike back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleAttackTest extends GameDriver {
    @Test
    public void attackHitsThePickedMonsterAndADefeatedOneIsSkipped() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        rolls(99);
        walk("FRFFLFFLFFRF");
        rolls(11);
        walk("F");
        assertEquals(2, enemies().length);
        // Recorded before the round, so the check after it shows this monster took no damage.
        int untouched = enemies()[0].hp;
        // Both members attack the second monster: 4 from 隆道, then 6 from 里昂, more than its HP.
        choose(FIRE, RIGHT, FIRE);
        choose(FIRE, RIGHT, FIRE);
        endRound();
        assertTrue(enemies()[1].defeated);
        assertFalse(enemies()[0].defeated);
        assertEquals(untouched, enemies()[0].hp);
        // Only the first monster struck back: 6 damage to 里昂.
        assertEquals(18, PartyMember.party[0].hp);
        assertEquals(20, PartyMember.party[1].hp);
    }
}
