import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The church heals 里昂 to his 40 maxHp and 隆道 to 7 MP, then saves. Back at the title, the party
 * reads maxHp 24 again; loading restores 333 gold along with the healed HP and MP, showing the
 * save held them.
 */
public class ChurchTest extends GameDriver {
    @Test
    public void churchHealsAndSavesAndLoadingRestoresIt() {
        startGame();
        loadSave(40, () -> {
            PartyMember.gold = 333;
            PartyMember.party[0].maxHp = 40;
            PartyMember.party[0].hp = 3;
            PartyMember.party[1].mp = 1;
        });
        scrollVillage(RIGHT, RIGHT);
        press(FIRE, FIRE);
        arrive(110);
        answer();
        assertEquals(40, PartyMember.party[0].hp);
        assertEquals(7, PartyMember.party[1].mp);
        press(FIRE);
        answer();
        arrive(40);
        press(SOFT_RIGHT);
        arrive(30);
        press(SOFT_RIGHT, FIRE);
        arrive(60);
        assertEquals(24, PartyMember.party[0].maxHp);
        // The title menu still points at 读取进度.
        press(FIRE);
        arrive(40);
        assertEquals(333, PartyMember.gold);
        assertEquals(40, PartyMember.party[0].hp);
        assertEquals(7, PartyMember.party[1].mp);
    }
}
