/*
 * Opens the status page and then casts 恢复 twice from the village menu. The second cast must be
 * refused because MP has run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PartyStatusMagicTest extends GameDriver {
    static boolean menuOpen() {
        return (Boolean) get(VillageScene.class, "inDialog");
    }

    @Test
    public void statusPageAndHealingSpellUntilMpRunsOut() {
        startGame();
        loadSave(40, () -> {
            PartyMember.party[0].maxHp = 40;
            PartyMember.party[0].hp = 10;
            PartyMember.party[1].mp = 4;
        });
        rolls(0);
        press(FIRE, DOWN, FIRE);
        assertEquals(4, getInt(ChoiceMenu.class, "screenMode"));
        press(FIRE);
        assertFalse(menuOpen());
        // 魔法: 里昂 knows none; 隆道 casts 恢复 on 里昂.
        press(FIRE, LEFT, FIRE, FIRE);
        // subState 0 shows that choosing 里昂, who knows no spell, left the magic menu at its first
        // step.
        assertEquals(0, getInt(ChoiceMenu.class, "subState"));
        press(RIGHT, FIRE, FIRE, FIRE);
        // The cast takes 3 MP (4 to 1) and lifts 里昂 from 10 to 34 hp, under his maxHp of 40.
        assertEquals(34, PartyMember.party[0].hp);
        assertEquals(1, PartyMember.party[1].mp);
        assertFalse(menuOpen());
        waitFor(TextScroller::isIdle);
        // The cast's message must finish scrolling before new presses, or the presses would go to
        // the text and not the menu.
        sleep(200);
        press(FIRE, LEFT, FIRE, RIGHT, FIRE, FIRE, FIRE);
        // 1 MP is under the 3 the spell took, so hp and mp stay as they were.
        waitForText("MP不够");
        assertEquals(34, PartyMember.party[0].hp);
        assertEquals(1, PartyMember.party[1].mp);
    }
}
