/*
 * Holds the party's characters and shared gold. initParty builds all three members with fixed
 * starting stats but sets partySize to 1. levelUpAll spends experience against per-member
 * thresholds, adds randomized stat growth and reports each gain through TextScroller.
 * updateSkillIndex picks a position in one of three spell tables. Each member's equipment is kept
 * in parallel per-slot arrays whose bonuses sumEquipBonuses totals. The draw methods render the
 * status screen and the party tabs; the status screen shows text that buildStatStrings must have
 * prepared.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One party member's stats, equipment and owned items; with a private constructor, instances are
 * made only inside this class, by initParty.
 */
class PartyMember {
    // Per member: {level, skill index} pairs, closed by a level-120 entry
    static byte[][][] spellTableA = {
        {{120, 0}},
        {{1, 0}, {8, 4}, {120, 0}},
        {{1, 1}, {5, 0}, {120, 0}}
    };
    /**
     * Position, in the spell table chosen by updateSkillIndex, of the first entry whose level is
     * above this member's level.
     */
    int skillIndex;
    static final int partyCapacity = 3;
    /**
     * Same layout as spellTableA, but member 2 has no level-1 entry here, so its first entry is at
     * level 5.
     */
    static byte[][][] spellTableB = {
        {{120, 0}},
        {{1, 0}, {8, 4}, {120, 0}},
        {{5, 0}, {120, 0}}
    };
    /**
     * Same layout and the same content as spellTableA.
     */
    static byte[][][] spellTableC = {
        {{120, 0}},
        {{1, 0}, {8, 4}, {120, 0}},
        {{1, 1}, {5, 0}, {120, 0}}
    };
    /**
     * Holds partyCapacity members after initParty; the level-up, skill and tab code loops only
     * over the first partySize of them.
     */
    static PartyMember[] party;
    private static Random random;
    private static int screenHeight;
    private static int screenWidth;
    private static final String hpLabel = "HP";
    private static final String mpLabel = "MP";
    String name;
    int attack;
    int defense;
    int hp;
    int mp;
    int maxHp;
    int maxMp;
    int level;
    int exp;
    int intelligence;
    int luck;
    int speed;
    int attackBonus;
    int defenseBonus;
    /**
     * Item number per slot, in slotLabels order (right hand, head, body, left hand), with -1
     * meaning empty; initParty sets every slot to -1.
     */
    int[] equippedItems;
    /**
     * An {attack, defense} pair per slot, which sumEquipBonuses totals into attackBonus and
     * defenseBonus.
     */
    int[][] equipBonuses;
    /**
     * Shared by the whole party rather than held per member.
     */
    static int gold = 0;
    // Per member: base/random-range pairs for HP, MP, intelligence, luck, speed, attack, defense
    static int[][] growthRates;
    /**
     * Number of active members; the field starts at 2, but initParty sets it to 1.
     */
    static int partySize = 2;
    private static String[][] statLabels;
    private static String goldLabel = "金币:";
    private static String goldText = "";
    // Experience needed for each level, per member
    private static int[][] levelExp;
    static final int ownedItemCapacity = 10;
    /**
     * Only the first ownedCount entries of ownedItems count; clearUnownedEquips searches only
     * those.
     */
    int ownedCount;
    int[] ownedItems;
    int[] slotUsage;
    String[] slotLabels;
    /**
     * Ready-made text per slot, the label followed by an item name or 无; drawStats prints it as
     * is.
     */
    String[] slotDisplay;
    boolean dead = false;
    private static String statusText = "";

    /**
     * Equipped slots start at 0 here; initParty then overwrites every slot with -1.
     */
    private PartyMember() {
        this.equippedItems = new int[4];
        this.slotLabels = new String[]{"右手：", "头：", "身体：", "左手："};
        this.slotDisplay = new String[]{"右手：无", "头：无", "身体：无", "左手：无"};
        this.equipBonuses = new int[4][2];
        this.slotUsage = new int[3];
        this.ownedItems = new int[ownedItemCapacity];
    }

    /**
     * Empties each equipped slot whose item is not among the first ownedCount owned items,
     * resetting its text and bonus. Example: equippedItems[0] = 4 with ownedItems starting {3, 7}
     * and ownedCount 2 clears slot 0; slots already at -1 are skipped.
     */
    void clearUnownedEquips() {
        for (int i = 0; i < 4; i++) {
            if (this.equippedItems[i] != -1) {
                boolean found = false;
                for (int j = 0; j < this.ownedCount; j++) {
                    if (this.equippedItems[i] == this.ownedItems[j]) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.slotDisplay[i] = new StringBuffer().append(this.slotLabels[i]).append("无").toString();
                    this.equipBonuses[i][0] = 0;
                    this.equipBonuses[i][1] = 0;
                    this.equippedItems[i] = -1;
                }
            }
        }
        // Runs even when nothing was cleared, so the totals always match equipBonuses afterwards.
        sumEquipBonuses();
    }

    /**
     * Raises each member at most one level per call. If exp reaches the threshold for the current
     * level, that amount is subtracted and level goes up by one. Example: member 0 at level 1 with
     * 40 exp meets levelExp[0][0] = 12 and ends at level 2 with 28 exp; 28 is below the next
     * threshold, 34, so a second call adds nothing.
     */
    static void levelUpAll() {
        for (int i = 0; i < partySize; i++) {
            // The threshold for level L is at index L-1.
            if (party[i].exp >= levelExp[i][party[i].level - 1]) {
                TextScroller.appendText(new StringBuffer().append(party[i].name).append("升级了！^").toString());
                party[i].exp -= levelExp[i][party[i].level - 1];
                party[i].level++;
                TextScroller.appendText(new StringBuffer().append("等级提升到").append(party[i].level).append("^").toString());
                // Each gain is a base plus a random 0 to range-1, taken from a growthRates pair,
                // and each range must be nonzero for the modulo. Example: member 0's HP pair {6,
                // 5} gives 6 to 10.
                int hpGain = growthRates[i][0] + (Math.abs(random.nextInt()) % growthRates[i][1]);
                TextScroller.appendText(new StringBuffer().append("生命值增加了").append(hpGain).append("^").toString());
                party[i].maxHp += hpGain;
                // Current HP and MP rise by the same amount as their maxima, so the gap to full
                // stays the same.
                party[i].hp += hpGain;
                int mpGain = growthRates[i][2] + (Math.abs(random.nextInt()) % growthRates[i][3]);
                TextScroller.appendText(new StringBuffer().append("魔法值增加了").append(mpGain).append("^").toString());
                party[i].maxMp += mpGain;
                party[i].mp += mpGain;
                int intGain = growthRates[i][4] + (Math.abs(random.nextInt()) % growthRates[i][5]);
                TextScroller.appendText(new StringBuffer().append("智力增加了").append(intGain).append("^").toString());
                party[i].intelligence += intGain;
                int luckGain = growthRates[i][6] + (Math.abs(random.nextInt()) % growthRates[i][7]);
                TextScroller.appendText(new StringBuffer().append("幸运增加了").append(luckGain).append("^").toString());
                party[i].luck += luckGain;
                int speedGain = growthRates[i][8] + (Math.abs(random.nextInt()) % growthRates[i][9]);
                TextScroller.appendText(new StringBuffer().append("速度增加了").append(speedGain).append("^").toString());
                party[i].speed += speedGain;
                int attackGain = growthRates[i][10] + (Math.abs(random.nextInt()) % growthRates[i][11]);
                TextScroller.appendText(new StringBuffer().append("攻击力增加了").append(attackGain).append("^").toString());
                party[i].attack += attackGain;
                int defenseGain = growthRates[i][12] + (Math.abs(random.nextInt()) % growthRates[i][13]);
                TextScroller.appendText(new StringBuffer().append("防御力增加了").append(defenseGain).append("^").toString());
                party[i].defense += defenseGain;
                // Announces each spellTableA entry whose level equals the new level; the level-120
                // terminator matches only at level 120.
                for (int j = 0; j < spellTableA[i].length; j++) {
                    if (party[i].level == spellTableA[i][j][0]) {
                        TextScroller.appendText(new StringBuffer().append("学会了魔法：").append(SkillData.skillNames[spellTableA[i][j][1]]).append("^").toString());
                    }
                }
            }
        }
    }

    /**
     * mode picks the table: 2 for A, 0 for B, 1 for C; any other mode changes nothing. For each
     * active member, skillIndex becomes the first entry whose level is above the member's.
     * Example: member 1 at level 8 in table A passes {1,0} and {8,4} and stops at {120,0}, giving
     * 2. At level 120 or above no entry matches and skillIndex keeps its old value.
     */
    static void updateSkillIndex(int mode) {
        if (mode == 2) {
            for (int p = 0; p < partySize; p++) {
                for (int i = 0; i < spellTableA[p].length; i++) {
                    if (party[p].level < spellTableA[p][i][0]) {
                        party[p].skillIndex = i;
                        break;
                    }
                }
            }
        }
        if (mode == 0) {
            for (int p2 = 0; p2 < partySize; p2++) {
                for (int i2 = 0; i2 < spellTableB[p2].length; i2++) {
                    if (party[p2].level < spellTableB[p2][i2][0]) {
                        party[p2].skillIndex = i2;
                        break;
                    }
                }
            }
        }
        if (mode == 1) {
            for (int p3 = 0; p3 < partySize; p3++) {
                for (int i3 = 0; i3 < spellTableC[p3].length; i3++) {
                    if (party[p3].level < spellTableC[p3][i3][0]) {
                        party[p3].skillIndex = i3;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Totals all four slots from zero each time, so stale totals never build up.
     */
    void sumEquipBonuses() {
        this.attackBonus = 0;
        this.defenseBonus = 0;
        for (int i = 0; i < 4; i++) {
            this.attackBonus += this.equipBonuses[i][0];
            this.defenseBonus += this.equipBonuses[i][1];
        }
    }

    void drawStats(Graphics g) {
        g.setColor(0, 0, 255);
        g.fillRoundRect(1, 40, 95, 130, 2, 2);
        g.setColor(255, 255, 255);
        g.drawRoundRect(1, 40, 95, 130, 2, 2);
        g.setFont(Font.getFont(32, 0, 8));
        g.setColor(16777215);
        g.drawString(new StringBuffer().append("攻击力：").append(this.attack + this.attackBonus).toString(), 4, 44, 20);
        g.drawString(new StringBuffer().append("防御力：").append(this.defense + this.defenseBonus).toString(), 4, 58, 20);
        for (int i = 0; i < 4; i++) {
            g.drawString(this.slotDisplay[i], 4, 72 + (i * 14), 20);
        }
    }

    /**
     * Draws one 60-pixel panel for each of the partyCapacity slots, outlined in red when its index
     * equals cursor, but writes text only for active members. All text comes from statLabels,
     * statusText and goldText, so buildStatStrings must run first for current values to show.
     */
    static void drawStatusScreen(Graphics g, int cursor) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < partyCapacity; i++) {
            g.setColor(0, 0, 255);
            g.fillRoundRect(0, i * 60, screenWidth - 1, 59, 5, 5);
            g.setColor(255, 255, 255);
            if (i == cursor) {
                g.setColor(255, 0, 0);
            }
            g.drawRoundRect(0, i * 60, screenWidth - 1, 59, 5, 5);
        }
        g.setFont(Font.getFont(32, 0, 8));
        for (int i2 = 0; i2 < partySize; i2++) {
            g.setColor(255, 255, 255);
            g.drawString(party[i2].name, 20, 2 + (i2 * 60), 1 | 16);
            for (int j = 0; j < 2; j++) {
                // Level and HP go in the column at x 60, MP and EXP at x 120, with rows 15 apart.
                g.drawString(statLabels[i2][j], 60, 10 + (i2 * 60) + (j * 15), 20);
            }
            for (int j2 = 0; j2 < 2; j2++) {
                g.drawString(statLabels[i2][j2 + 2], 120, 10 + (i2 * 60) + (j2 * 15), 20);
            }
        }
        ChoiceMenu.drawButton(g, statusText, 0, 185, 87, 16, false);
        ChoiceMenu.drawTwoLineButton(g, goldLabel, goldText, 88, 181, 88, 26, false);
    }

    /**
     * One tab per active member at x = screenWidth*i/3, each a third of the width less 10.
     * highlighted fills a tab yellow and cursor outlines it in red. Example: width 176 places tab
     * 1 at x 58, 48 wide.
     */
    static void drawPartyTabs(Graphics g, int cursor, int highlighted) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(32, 0, 8));
        for (int i = 0; i < partySize; i++) {
            g.setColor(0, 0, 255);
            if (highlighted == i) {
                g.setColor(239, 239, 153);
            }
            g.fillRoundRect((screenWidth * i) / 3, 0, (screenWidth / 3) - 10, 38, 3, 3);
            g.setColor(16777215);
            if (cursor == i) {
                g.setColor(255, 0, 0);
            }
            g.drawRoundRect((screenWidth * i) / 3, 0, (screenWidth / 3) - 10, 38, 3, 3);
            g.setColor(16777215);
            g.drawString(party[i].name, ((screenWidth * i) / 3) + 3 + 3, 0, 20);
            // A dead member shows HP死亡 in red instead of a number; MP is still shown.
            if (party[i].dead) {
                g.setColor(255, 0, 0);
                g.drawString("HP死亡", ((screenWidth * i) / 3) + 3 + 3, 13, 20);
                g.setColor(16777215);
            } else {
                g.drawString(new StringBuffer().append("HP").append(party[i].hp).toString(), ((screenWidth * i) / 3) + 3 + 3, 13, 20);
            }
            g.drawString(new StringBuffer().append("MP").append(party[i].mp).toString(), ((screenWidth * i) / 3) + 3 + 3, 23, 20);
        }
    }

    /**
     * Same tabs as drawPartyTabs but shifted by the given offsets, with no highlighted fill and no
     * clip reset.
     */
    static void drawPartyTabsAt(Graphics g, int xOffset, int yOffset, int cursor) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(xOffset, yOffset);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(32, 0, 8));
        for (int i = 0; i < partySize; i++) {
            g.setColor(0, 0, 255);
            g.fillRoundRect((screenWidth * i) / 3, 0, (screenWidth / 3) - 10, 38, 3, 3);
            g.setColor(16777215);
            if (cursor == i) {
                g.setColor(255, 0, 0);
            }
            g.drawRoundRect((screenWidth * i) / 3, 0, (screenWidth / 3) - 10, 38, 3, 3);
            g.setColor(16777215);
            g.drawString(party[i].name, ((screenWidth * i) / 3) + 3 + 3, 0, 20);
            if (party[i].dead) {
                g.setColor(255, 0, 0);
                g.drawString("HP死亡", ((screenWidth * i) / 3) + 3 + 3, 13, 20);
                g.setColor(16777215);
            } else {
                g.drawString(new StringBuffer().append("HP").append(party[i].hp).toString(), ((screenWidth * i) / 3) + 3 + 3, 13, 20);
            }
            g.drawString(new StringBuffer().append("MP").append(party[i].mp).toString(), ((screenWidth * i) / 3) + 3 + 3, 23, 20);
        }
    }

    /**
     * Resets gold to 200 and rebuilds all three members from scratch, replacing any earlier party
     * array.
     */
    static void initParty(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        gold = 200;
        party = new PartyMember[partyCapacity];
        party[0] = new PartyMember();
        party[1] = new PartyMember();
        party[2] = new PartyMember();
        party[0].name = "里昂";
        party[1].name = "隆道";
        party[2].name = "梅丽尔";
        party[0].maxHp = 24;
        party[0].hp = party[0].maxHp;
        party[0].maxMp = 0;
        party[0].mp = party[0].maxMp;
        party[0].attack = 20;
        party[0].defense = 8;
        party[0].luck = 6;
        party[0].exp = 0;
        party[0].level = 1;
        party[0].intelligence = 8;
        party[0].speed = 8;
        // Members 0 and 1 start with ownedCount 2; member 2 keeps 0.
        party[0].ownedCount = 2;
        party[1].maxHp = 20;
        party[1].hp = party[1].maxHp;
        party[1].maxMp = 7;
        party[1].mp = party[1].maxMp;
        party[1].attack = 18;
        party[1].defense = 6;
        party[1].luck = 12;
        party[1].exp = 0;
        party[1].level = 1;
        party[1].intelligence = 15;
        party[1].speed = 10;
        party[1].ownedCount = 2;
        party[2].maxHp = 16;
        party[2].hp = party[2].maxHp;
        party[2].maxMp = 10;
        party[2].mp = party[2].maxMp;
        party[2].attack = 12;
        party[2].defense = 6;
        party[2].luck = 10;
        party[2].exp = 0;
        party[2].level = 1;
        party[2].intelligence = 10;
        party[2].speed = 12;
        // Only member 0 is active after initialisation.
        partySize = 1;
        // Marks every slot of every member empty; clearUnownedEquips then skips them.
        for (int i = 0; i < partyCapacity; i++) {
            for (int j = 0; j < 4; j++) {
                party[i].equippedItems[j] = -1;
            }
        }
    }

    /**
     * Snapshots gold and each member's level, HP, MP and exp into strings, so it must be called
     * again after those values change. It covers all partyCapacity members, so party must already
     * be built. Example: hp 20 of maxHp 24 gives "HP:20/24".
     */
    static void buildStatStrings() {
        StringBuffer sb = new StringBuffer();
        sb.append("").append(gold);
        goldText = sb.toString();
        statLabels = new String[partyCapacity][4];
        for (int i = 0; i < partyCapacity; i++) {
            statLabels[i][0] = new StringBuffer().append("LV:").append(party[i].level).toString();
            statLabels[i][1] = new StringBuffer().append("HP:").append(party[i].hp).append("/").append(party[i].maxHp).toString();
            statLabels[i][2] = new StringBuffer().append("MP:").append(party[i].mp).append("/").append(party[i].maxMp).toString();
            statLabels[i][3] = new StringBuffer().append("EXP:").append(party[i].exp).toString();
        }
    }

    static {
        // One generator shared by every level-up.
        random = new Random();
        // Example: member 1's attack pair {2, 2} adds 2 or 3 per level.
        growthRates = new int[][]{
            {6, 5, 0, 1, 2, 3, 1, 3, 2, 2, 3, 3, 1, 3},
            {5, 3, 5, 3, 3, 4, 2, 3, 2, 3, 2, 2, 1, 3},
            {4, 4, 4, 4, 4, 4, 2, 2, 3, 3, 1, 2, 2, 3}
        };
        // Entry k is the exp needed to go from level k+1 to k+2. These amounts are subtracted from
        // exp rather than compared with a running total. Example: member 1 needs 15 at level 1.
        levelExp = new int[][]{
            {12, 34, 67, 116, 188, 294, 448, 669, 987, 1439, 2082, 2986, 4187, 5782, 7900, 10713, 14449, 19411, 25303, 32210, 40609, 50476, 62193, 76107, 92630, 112251, 133711, 157183, 182856, 210936, 241649, 275241, 311982, 351019, 392496, 436565, 483388, 533137, 585995, 642157, 700074, 759801, 821394, 884912, 950415, 1017965, 1087626, 1159464, 1233547, 1309945, 1388730, 1469977, 1553763, 1640167, 1729271, 1821160, 1915921, 2013643, 2114419, 2218344, 2323893, 2431091, 2539964, 2650538, 2762840, 2876897, 2992736, 3110385, 3229872, 3351226, 3474476, 3599652, 3726784, 3855902, 3987037, 4120221, 4255486, 4392865, 4532391, 4674097, 4818017, 4964186, 5112639, 5263412, 5416541, 5572063, 5730015, 5890435, 6053362, 6218835, 6386894, 6557579, 6730931, 6906992, 7085804, 7267410, 7451854, 7639180},
            {15, 42, 83, 144, 234, 366, 558, 834, 1231, 1795, 2597, 3725, 5223, 7213, 9856, 13336, 18028, 24220, 31573, 40305, 50674, 62987, 77609, 94973, 115593, 140079, 166861, 196154, 228193, 263236, 301564, 343485, 389336, 438053, 489815, 544812, 603246, 665332, 731298, 801387, 873666, 948204, 1025071, 1104340, 1186086, 1270387, 1357322, 1446974, 1539428, 1634771, 1733093, 1834488, 1939052, 2046884, 2158086, 2272763, 2391024, 2512981, 2638749, 2768447, 2900172, 3033955, 3169828, 3307824, 3447976, 3590318, 3734884, 3881709, 4030828, 4182277, 4336092, 4492310, 4650969, 4812107, 4975763, 5141976, 5310786, 5482234, 5656361, 5833209, 6012820, 6195237, 6380504, 6568666, 6759768, 6953856, 7150977, 7351178, 7554507, 7761013, 7970746, 8183756, 8400094, 8619812, 8842963, 9069601, 9299780, 9533556},
            {14, 39, 77, 133, 215, 335, 509, 759, 1118, 1628, 2353, 3373, 4728, 6528, 8919, 12095, 16313, 21915, 28567, 36446, 45846, 56985, 70213, 85921, 104574, 126724, 150951, 177449, 206431, 238130, 272801, 310722, 352198, 396266, 438053, 492836, 545693, 601854, 661525, 724925, 790306, 857730, 927261, 998965, 1072910, 1149166, 1227805, 1308901, 1392531, 1478774, 1567712, 1659429, 1754012, 1851551, 1952138, 2055868, 2162840, 2273155, 2386917, 2504234, 2623384, 2744396, 2867299, 2992122, 3118895, 3247649, 3378415, 3511224, 3646108, 3783100, 3922233, 4063540, 4207055, 4352812, 4500846, 4651193, 4803889, 4958971, 5116476, 5276442, 5438907, 5603911, 5771493, 5941693, 6114552, 6290112, 6468415, 6649504, 6833423, 7020216, 7209928, 7402604, 7598291, 7797036, 7998886, 8203890, 8412097, 8623557}
        };
    }
}
