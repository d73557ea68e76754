/*
 * Checks that loading a save built at progress 30 restores the world progress, gold, party size,
 * one member's stats and another's items.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadTest extends GameDriver {
    @Test
    public void savedGameComesBackInTheVillage() {
        startGame();
        loadSave(30, () -> {
            PartyMember.gold = 777;
            PartyMember.partySize = 2;
            PartyMember.party[1].maxHp = 55;
            PartyMember.party[1].level = 4;
            PartyMember.party[0].ownedItems[2] = 8;
            PartyMember.party[0].ownedCount = 3;
        });
        // Each value differs from the new-game defaults of 200 gold and party size 1, so a fresh
        // start in place of the load fails here.
        assertEquals(30, GameWorld.progress);
        assertEquals(777, PartyMember.gold);
        assertEquals(2, PartyMember.partySize);
        assertEquals(55, PartyMember.party[1].maxHp);
        assertEquals(4, PartyMember.party[1].level);
        assertEquals(3, PartyMember.party[0].ownedCount);
        assertEquals(8, PartyMember.party[0].ownedItems[2]);
    }
}
