import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks herbs in battle: 里昂 heals 隆道 from 5 to 20 HP and his bag drops to one item. After 里昂
 * falls, 隆道 uses his own herb on himself, and then LEFT opens his magic menu at selectedIndex 1.
 */
public class BattleItemTest extends GameDriver {
    @Test
    public void aHerbHealsTheChosenMemberAndLeavesTheBag() {
        startGame();
        loadSave(40, () -> {
            PartyMember.party[0].hp = 1;
            PartyMember.party[1].hp = 5;
        });
        enterCave();
        rolls(11);
        walk("F");
        // 里昂 gives a herb to 隆道, who attacks; the monster then strikes 里昂 down.
        choose(RIGHT, FIRE, FIRE, RIGHT, FIRE);
        choose(FIRE, FIRE);
        endRound();
        assertEquals(20, PartyMember.party[1].hp);
        assertEquals(1, PartyMember.party[0].ownedCount);
        assertTrue(PartyMember.party[0].dead);
        // With member 0 down, 隆道 is the one choosing: his own herb, on himself.
        choose(RIGHT, FIRE, FIRE, RIGHT, FIRE);
        endRound();
        assertEquals(1, PartyMember.party[1].ownedCount);
        assertEquals(2, PartyMember.party[1].slotUsage[0]);
        // His magic menu opens on his own spells too.
        choose(LEFT, FIRE);
        assertTrue((Boolean) get(BattleScene.class, "menuOpen"));
        assertEquals(1, ChoiceMenu.selectedIndex);
    }
}
