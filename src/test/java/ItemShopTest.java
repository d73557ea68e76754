/*
 * Drives the item shop from the village at progress 40 through one good purchase and two refused
 * ones. It then checks that the buy list opens at its top after the sell list was scrolled.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemShopTest extends GameDriver {
    @Test
    public void buyingTakesGoldAndGivesTheItemUnlessGoldOrRoomIsShort() {
        startGame();
        // 150 gold covers exactly one 100-gold potion and leaves 50, too little for a second; a
        // count of 10 makes 里昂's bag too full for the herb.
        loadSave(40, () -> {
            PartyMember.gold = 150;
            PartyMember.party[0].ownedCount = 10;
        });
        scrollVillage(LEFT, LEFT, LEFT);
        press(FIRE, FIRE);
        arrive(90);
        answer();
        // 治疗药剂 for 100, to 隆道.
        press(FIRE, DOWN, FIRE);
        answer();
        press(FIRE);
        answer();
        press(RIGHT, FIRE);
        answer();
        // 150 - 100 = 50, and 隆道 ends with three items, the new one at index 2.
        assertEquals(50, PartyMember.gold);
        assertEquals(3, PartyMember.party[1].ownedCount);
        assertEquals(1, PartyMember.party[1].ownedItems[2]);
        // A second one costs more than is left.
        press(FIRE);
        answer();
        press(FIRE);
        waitForText("钱好像不太够");
        answer();
        assertEquals(50, PartyMember.gold);
        // A herb for 里昂, whose bag is full.
        press(FIRE, UP, FIRE);
        answer();
        press(FIRE);
        answer();
        press(FIRE);
        waitForText("装不下了");
        answer();
        assertEquals(50, PartyMember.gold);
        assertEquals(10, PartyMember.party[0].ownedCount);
        press(SOFT_RIGHT);
        answer();
        // 里昂 looks at his fifth item to sell, backs out, and buys: the list starts at its top.
        press(RIGHT, FIRE);
        answer();
        press(FIRE, DOWN, DOWN, DOWN, DOWN, SOFT_RIGHT);
        answer();
        press(LEFT, FIRE);
        // State 40 with cursor 0 shows the buy list did not keep the sell list's fifth-row
        // position.
        assertEquals(40, getInt(ShopScreen.class, "state"));
        assertEquals(0, getInt(ShopScreen.class, "cursor"));
        press(SOFT_RIGHT);
        answer();
        press(DOWN, FIRE);
        answer();
        // Leaving the shop returns to 40, where the shop was entered from.
        arrive(40);
    }
}
