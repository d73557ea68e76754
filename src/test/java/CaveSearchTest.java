import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Walks to (5, 1), whose hidden item id is 3. Member 0 is filled to 10 items and skipped, so 隆道
 * takes the 短剑 as his third item. A second search there finds nothing.
 */
public class CaveSearchTest extends GameDriver {
    @Test
    public void searchHandsTheCellsItemToTheFirstMemberWithRoomOnce() {
        startGame();
        loadSave(40, () -> PartyMember.party[0].ownedCount = 10);
        enterCave();
        rolls(99);
        walk("FRFFLFFLFF");
        // Opens the party menu and picks its default entry, which runs the search.
        press(FIRE, FIRE);
        waitForText("隆道找到了短剑");
        readText();
        assertFalse((Boolean) get(FieldScreen.class, "menuOpen"));
        assertEquals(10, PartyMember.party[0].ownedCount);
        assertEquals(3, PartyMember.party[1].ownedCount);
        assertEquals(3, PartyMember.party[1].ownedItems[2]);
        press(FIRE, FIRE);
        waitForText("什么也没有找到");
        readText();
        assertEquals(3, PartyMember.party[1].ownedCount);
    }
}
