/*
 * 里昂 holds {0, 0, 4, 10} with item 4, 长剑, equipped in slot 0 for a +12 attack bonus, while 隆道
 * holds nothing. Selling 长剑 raises gold from 200 to 300, closes the gap in the bag, and unequips
 * it. Item 10, now third, is priced 0 and refused, leaving gold and bag unchanged; then the shop
 * is left for the village.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class EquipmentShopTest extends GameDriver {
    @Test
    public void sellingPaysHalfCompactsTheBagAndTakesOffWhatIsGone() {
        startGame();
        loadSave(40, () -> {
            PartyMember leon = PartyMember.party[0];
            leon.ownedItems[2] = 4;
            leon.ownedItems[3] = 10;
            leon.ownedCount = 4;
            leon.equippedItems[0] = 4;
            leon.equipBonuses[0][0] = 12;
            leon.attackBonus = 12;
            leon.slotDisplay[0] = "右手：长剑";
            PartyMember.party[1].ownedCount = 0;
        });
        // One scroll right, then FIRE twice, enters the shop (state 100).
        scrollVillage(RIGHT);
        press(FIRE, FIRE);
        arrive(100);
        answer();
        press(RIGHT, FIRE);
        answer();
        // 隆道 has nothing to sell.
        press(RIGHT, FIRE);
        waitForText("没有可以出售");
        answer();
        // 里昂 sells the equipped 长剑 (200) for 100.
        press(FIRE, DOWN, DOWN, FIRE);
        answer();
        press(FIRE);
        answer();
        assertEquals(300, PartyMember.gold);
        PartyMember leon = PartyMember.party[0];
        assertArrayEquals(new int[] {0, 0, 10}, Arrays.copyOf(leon.ownedItems, leon.ownedCount));
        assertEquals(-1, leon.equippedItems[0]);
        assertEquals(0, leon.attackBonus);
        assertEquals("右手：无", leon.slotDisplay[0]);
        // An item priced 0 is refused.
        press(FIRE, DOWN, DOWN, FIRE);
        answer();
        press(FIRE);
        waitForText("这件物品我不收");
        answer();
        assertEquals(300, PartyMember.gold);
        assertEquals(3, leon.ownedCount);
        press(SOFT_RIGHT);
        answer();
        press(DOWN, FIRE);
        answer();
        arrive(40);
    }
}
