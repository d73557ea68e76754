/*
 * Runs 里昂's item menu in the village through use, equip, give and discard. It checks hp, item
 * counts, equipped slots and the attack bonus after each step.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PartyItemMenuTest extends GameDriver {
    @Test
    public void itemsAreUsedEquippedGivenAndDiscarded() {
        startGame();
        loadSave(40, () -> {
            PartyMember.party[0].ownedItems[2] = 3;
            PartyMember.party[0].ownedCount = 3;
            // Putting 隆道 at 5 hp leaves room for the herb to show its heal.
            PartyMember.party[1].hp = 5;
        });
        PartyMember leon = PartyMember.party[0];
        PartyMember longdao = PartyMember.party[1];
        press(FIRE, RIGHT, FIRE);
        // 使用: 里昂's first herb on 隆道, healed up to his maxHp.
        press(FIRE, FIRE, FIRE, RIGHT, FIRE);
        // From 5 hp 隆道 ends at 20, his maxHp, so the heal is capped there.
        assertEquals(20, longdao.hp);
        assertEquals(2, leon.ownedCount);
        assertEquals(3, leon.ownedItems[0]);
        // 装备: the 短剑 in 里昂's right hand.
        press(RIGHT, FIRE, FIRE, FIRE);
        // The 短剑 adds 5 to attackBonus and names itself in slot 0's display.
        assertEquals(5, leon.attackBonus);
        assertEquals("右手：短剑", leon.slotDisplay[0]);
        press(SOFT_RIGHT);
        // 给与: the 短剑 to 隆道, which takes it off 里昂.
        press(LEFT, FIRE, FIRE, FIRE, RIGHT, FIRE);
        assertEquals(1, leon.ownedCount);
        assertEquals(3, longdao.ownedCount);
        assertEquals(3, longdao.ownedItems[2]);
        // Giving away an equipped item clears its slot to -1 and takes its bonus off, so
        // attackBonus falls back to 0.
        assertEquals(-1, leon.equippedItems[0]);
        assertEquals(0, leon.attackBonus);
        // 丢弃: 里昂's last herb.
        press(DOWN, FIRE, FIRE, FIRE);
        assertEquals(0, leon.ownedCount);
        press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        // Each SOFT_RIGHT backs out one menu level until the village dialog is closed.
        assertEquals(false, get(VillageScene.class, "inDialog"));
    }
}
