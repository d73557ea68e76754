/*
 * Static, single-instance menu controller for a MIDP screen. setState picks a screen mode and
 * sub-state, handleKey moves that state machine on each key code, and paint draws what the current
 * mode and sub-state need. Cursor, selection, target and sub-state sit in static fields shared by
 * every method, so only one menu can be active at a time. Results that leave this class go through
 * dispatchAction, which forwards them to a scene handler chosen by menuId. init must run before
 * drawBackground, and initChoices before either drawButtons, because they store the screen size,
 * images and labels those methods read.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the class works as one global menu object and is never instantiated
 * by the code here.
 */
class ChoiceMenu {

    //点击选项的个数
    private static int itemCount;
    //选项组里选项字符串的内容
    private static String[] itemLabels;
    static final int ARC_SMALL = 2;
    static final int ARC_LARGE = 3;
    static final int STATE_ONE = 1;
    static final int STATE_FIVE = 5;
    static final int STATE_FOUR = 4;
    static final int STATE_ZERO = 0;
    //选项组的光标
    static int cursor;
    /**
     * Loaded by init and drawn at the bottom-right corner by drawBackground.
     */
    private static Image backImage;
    /**
     * Loaded by init and drawn at the bottom-left corner by drawBackground.
     */
    private static Image okImage;
    /**
     * Top-left corners of drawMainMenu's four 30x16 buttons, laid out as a diamond: index 0 top
     * (73,171), 1 right (104,179), 2 bottom (73,188), 3 left (42,179). handleKey copies a
     * direction key straight into selectedOption, so key k highlights button k.
     */
    private static final int[][] buttonPositions = {
        {
            73, 171
        }
        , {
            104, 179
        }
        , {
            73, 188
        }
        , {
            42, 179
        }
    };
    /**
     * MENU_X..MENU_HEIGHT give the left panel's box (1,40,76,130); drawNameList writes these
     * numbers as literals rather than reading the constants.
     */
    private static final int MENU_HEIGHT = 130;

    private static final int LINE_HEIGHT = 14;
    private static final int ITEMS_PER_COLUMN = 9;
    private static final int MENU_WIDTH = 76;
    private static final int MENU_X = 1;
    private static final int MENU_Y = 40;
    /**
     * Index 0..3 of the highlighted main-menu button; setState resets it to 0.
     */
    static int selectedOption = 0;
    private static final String NONE_TEXT = "无";
    /**
     * Mode that backing out of the item menu (outside battle) or the spell member list returns to
     * through setState.
     */
    static int homeMode;
    /**
     * Party index of the member acting in the item or spell flows; setState sets -1, and handleKey
     * sets 0 before entering any sub-state that lists a member's items or spells.
     */
    static int selectedIndex = -1;

    /**
     * Party index of the member receiving an item, spell or gift; -1 means none is chosen and is
     * passed to drawPartyTabs as such.
     */
    static int targetIndex = -1;
    /**
     * Picks the scene handler in dispatchAction (40, 10 or 20). The value 20 also makes paint and
     * handleKey use spellTableC instead of spellTableB, and makes backing out of item sub-state 0
     * dispatch instead of returning to homeMode.
     */
    static int menuId;
    /**
     * screenWidth and screenHeight are stored by init and initChoices and used to reset the clip
     * and to anchor the two images.
     */
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Row is screenMode and column is the button index in drawMainMenu. paint reaches drawMainMenu
     * only in modes 0 to 3, so these four rows cover every case.
     */
    private static final String[][] menuLabels = {
        {
            "进入", "物品", "状态", "魔法"
        }
        , {
            "搜索", "物品", "状态", "魔法"
        }
        , {
            "攻击", "物品", "逃跑", "魔法"
        }
        , {
            "使用", "装备", "丢弃", "给与"
        }
    };
    /**
     * The ALT box (100,40,76,130) is the right panel, which drawItemList draws from literal
     * numbers.
     */
    private static final int MENU_HEIGHT_ALT = 130;
    private static final int LINE_HEIGHT_ALT = 14;
    private static final int ITEMS_PER_COLUMN_ALT = 9;
    private static final int MENU_WIDTH_ALT = 76;
    private static final int MENU_X_ALT = 100;
    private static final int MENU_Y_ALT = 40;
    /**
     * 0, 1 and 2 are top-level menus, 3 is the item menu, 4 the status screen and 5 the spell
     * menu, going by how handleKey and paint treat each value.
     */
    private static int screenMode = 0;
    /**
     * Meaning depends on screenMode. In mode 3: 0 pick action; 1, 2, 3 use (member, item, target);
     * 4, 5 discard (member, item); 6, 7, 8 give (member, item, receiver); 9, 10 equip (member,
     * item). In mode 5: 0 member, 1 spell, 2 target.
     */
    static int subState;

    /**
     * The translation and clip are reset first, so earlier translate or setClip calls can't move
     * or cut the button. Anchor 20 is Graphics.TOP|LEFT, and the label is inset 2 pixels from the
     * corner.
     */
    static void drawButton(Graphics graphics, String label, int x, int y, int width, int height, boolean selected) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 255);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(255, 255, 255);
        if (selected) {
            graphics.setColor(255, 255, 0);
        }
        graphics.drawRoundRect(x, y, width, height, 3, 3);
        graphics.drawString(label, x + 2, y + 2, 20);
    }

    /**
     * Draws itemCount buttons from itemLabels, so positions needs at least itemCount rows;
     * selected -1 matches no index and highlights nothing.
     */
    static void drawButtons(Graphics graphics, int[][] positions, int width, int height, int selected) {
        for (int i = 0; i < itemCount; i++) {
            if (selected == i) {
                drawButton(graphics, itemLabels[i], positions[i][0], positions[i][1], width, height, true);
            } else {
                drawButton(graphics, itemLabels[i], positions[i][0], positions[i][1], width, height, false);
            }
        }
    }

    /**
     * Adds a per-button offset to each position, so offsets needs itemCount rows too. For example
     * position (40,100) with offset (5,-3) gives the box at (45,97) and its label at (47,99).
     */
    static void drawButtons(Graphics graphics, int[][] positions, int[][] offsets, int width, int height, int selected) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < itemCount; i++) {
            graphics.setColor(0, 0, 255);
            graphics.fillRect(positions[i][0] + offsets[i][0], positions[i][1] + offsets[i][1], width, height);
            graphics.setColor(255, 255, 255);
            if (selected == i) {
                graphics.setColor(255, 255, 0);
            }
            graphics.drawRoundRect(positions[i][0] + offsets[i][0], positions[i][1] + offsets[i][1], width, height, 3, 3);
            graphics.drawString(itemLabels[i], positions[i][0] + 2 + offsets[i][0], positions[i][1] + 2 + offsets[i][1], 20);
        }
    }

    /**
     * Draws the right panel without resetting the translation or clip, so it relies on the
     * Graphics state the caller leaves. items holds ItemTable.itemNames indexes, count is how many
     * are valid, and selected draws the yellow cursor box.
     */
    static void drawItemList(Graphics graphics, int[] items, int count, boolean selected) {
        graphics.setColor(0, 0, 255);
        graphics.fillRoundRect(100, 40, 76, 130, 2, 2);
        graphics.setColor(255, 255, 255);
        graphics.drawRoundRect(100, 40, 76, 130, 2, 2);
        // Arguments 32, 0, 8 are FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL, the same font the
        // other draw methods set.
        graphics.setFont(Font.getFont(32, 0, 8));
        // Integer division rounds cursor down to the first index of its 9-row page. For example
        // cursor 12 with count 14 gives pageStart 9 and pageCount 5, so entries 9 to 13 are drawn.
        int pageStart = cursor / 9 * 9;
        int pageCount = count - pageStart;
        if (pageCount > 9) {
            pageCount = 9;
        }
        for (int i = 0; i < pageCount; i++) {
            graphics.drawString(ItemTable.itemNames[items[pageStart + i]], 102, 42 + i * 14, 20);
        }
        // With count 0 the loop draws nothing, and the placeholder string fills the first row.
        if (count == 0) {
            graphics.drawString("无", 102, 42, 20);
        }
        if (selected) {
            graphics.setColor(255, 255, 0);
            // The box follows the cursor's row within the page: cursor 12 on page 9 gives y = 41 +
            // 3*14 = 83.
            graphics.drawRoundRect(101, 41 + (cursor - pageStart) * 14, 73, 14, 2, 2);
        }
    }

    /**
     * Left-panel twin of drawItemList. Each names row holds a skill-name index in column 1, and
     * paint passes the member's skillIndex as count.
     */
    static void drawNameList(Graphics graphics, byte[][] names, int count, boolean selected) {
        graphics.setColor(0, 0, 255);
        graphics.fillRoundRect(1, 40, 76, 130, 2, 2);
        graphics.setColor(255, 255, 255);
        graphics.drawRoundRect(1, 40, 76, 130, 2, 2);
        graphics.setFont(Font.getFont(32, 0, 8));
        int pageStart = cursor / 9 * 9;
        int pageCount = count - pageStart;
        if (pageCount > 9) {
            pageCount = 9;
        }
        for (int i = 0; i < pageCount; i++) {
            graphics.drawString(SkillData.skillNames[names[pageStart + i][1]], 3, 42 + i * 14, 20);
        }
        if (count == 0) {
            graphics.drawString("无", 3, 42, 20);
        }
        if (selected) {
            graphics.setColor(255, 255, 0);
            graphics.drawRoundRect(2, 41 + (cursor - pageStart) * 14, 73, 14, 2, 2);
        }
    }

    // Directions: 0 left, 1 down (next page), 2 right, 3 up (previous page); pages hold 9 entries
    static void moveItemCursor(int direction, int partyIndex) {
        // Saved so that going up from the first page leaves the cursor where it was: cursor 4
        // becomes -5 and is restored to 4.
        int previousCursor = cursor;
        if (direction == 3) {
            cursor -= 9;
            if (cursor < 0) {
                cursor = previousCursor;
            }
        }
        // Down is allowed only when the next page starts inside the list. With 12 items and cursor
        // 4, (13)/9*9 = 9 < 12, so the cursor moves to 13 and is clamped to the last item, 11.
        // With 9 items, 9 < 9 fails and nothing moves.
        if (direction == 1 && (cursor + 9) / 9 * 9 < PartyMember.party[partyIndex].ownedCount) {
            cursor += 9;
            if (cursor >= PartyMember.party[partyIndex].ownedCount - 1) {
                cursor = PartyMember.party[partyIndex].ownedCount - 1;
            }
        }
        // Left steps back one entry but never crosses to the previous page, since index 0 of each
        // page stops it.
        if (direction == 0 && cursor % 9 != 0) {
            cursor--;
        }
        // Right steps forward one entry, stopping at the page's ninth slot (index % 9 == 8) or at
        // the last owned item.
        if (direction == 2 && (cursor % 9 != 8 && cursor != PartyMember.party[partyIndex].ownedCount - 1)) {
            cursor++;
        }
    }

    /**
     * Anchor 0x20 is Graphics.BOTTOM, 4 LEFT and 8 RIGHT, so the two images sit in the bottom-left
     * and bottom-right corners one pixel in from the edges.
     */
    static void drawBackground(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(okImage, 1, screenHeight - 1, 0x20 | 4);
        graphics.drawImage(backImage, screenWidth - 1, screenHeight - 1, 0x20 | 8);
    }

    /**
     * Same box as drawButton, with the second label 13 pixels below the first.
     */
    static void drawTwoLineButton(Graphics graphics, String label1, String label2, int x, int y, int width, int height, boolean selected) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 255);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(255, 255, 255);
        if (selected) {
            graphics.setColor(255, 255, 0);
        }
        graphics.drawRoundRect(x, y, width, height, 3, 3);
        graphics.drawString(label1, x + 2, y + 2, 20);
        graphics.drawString(label2, x + 2, y + 2 + 13, 20);
    }

    /**
     * Draws the four fixed buttons of buttonPositions with screenMode's row of menuLabels and
     * highlights selectedOption. The translation and clip are reset here too.
     */
    static void drawMainMenu(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(Font.getFont(32, 0, 8));
        for (int i = 0; i < 4; i++) {
            graphics.setColor(0, 0, 255);
            graphics.fillRect(buttonPositions[i][0], buttonPositions[i][1], 30, 16);
            graphics.setColor(255, 255, 255);
            if (selectedOption == i) {
                graphics.setColor(255, 255, 0);
            }
            graphics.drawRoundRect(buttonPositions[i][0], buttonPositions[i][1], 30, 16, 3, 3);
            graphics.drawString(menuLabels[screenMode][i], buttonPositions[i][0] + 2, buttonPositions[i][1] + 2, 20);
        }
    }

    /**
     * Stores the screen size and loads both images from the JAR root. If loading throws, a message
     * is printed and any image not yet created keeps its earlier value.
     */
    static void init(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        try {
            okImage = Image.createImage("/ok.png");
            backImage = Image.createImage("/bk.png");
        } catch (Exception exception) {
            System.out.println("choice.Init()   CreatImage error!");
        }
    }

    /**
     * labels must be non-null, because itemCount is taken from its length right after the check,
     * and drawButtons iterates over that many entries.
     */
    static void initChoices(String[] labels, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (labels == null) {
            System.out.println("ChoiceGroup.(String m_choiceStr[]=null)!!!");
        }
        itemLabels = labels;
        itemCount = itemLabels.length;
    }

    /**
     * Panels are drawn first, then the party tabs or status screen, then the main menu, so later
     * layers cover earlier ones. In mode 3 and mode 5 past sub-state 0, selectedIndex must be a
     * valid party index, which handleKey ensures before entering those sub-states.
     */
    static void paint(Graphics graphics) {
        graphics.setFont(Font.getFont(32, 0, 8));
        if (screenMode == 3) {
            // The list is drawn plain while a member or receiver is being picked. Sub-states 0 and
            // 3 draw no list at all.
            if (subState == 1 || subState == 4 || subState == 6 || subState == 8 || subState == 9) {
                drawItemList(graphics, PartyMember.party[selectedIndex].ownedItems, PartyMember.party[selectedIndex].ownedCount, false);
            }
            // The list gets its cursor box in the sub-states where keys move the cursor through
            // the member's items.
            if (subState == 2 || subState == 5 || subState == 7 || subState == 10) {
                drawItemList(graphics, PartyMember.party[selectedIndex].ownedItems, PartyMember.party[selectedIndex].ownedCount, true);
            }
            // Equip sub-states also show the member's stats so equipment changes can be seen.
            if (subState == 10 || subState == 9) {
                PartyMember.party[selectedIndex].drawStats(graphics);
            }
        }
        if (screenMode == 5) {
            if (subState == 0) {
                // Battle (menuId 20) lists spellTableC and other menus list spellTableB; this
                // matches the table handleKey reads for the same cursor.
                if (menuId == 20) {
                    drawNameList(graphics, PartyMember.spellTableC[selectedIndex], PartyMember.party[selectedIndex].skillIndex, false);
                } else {
                    drawNameList(graphics, PartyMember.spellTableB[selectedIndex], PartyMember.party[selectedIndex].skillIndex, false);
                }
            }
            if (subState == 1) {
                if (menuId == 20) {
                    drawNameList(graphics, PartyMember.spellTableC[selectedIndex], PartyMember.party[selectedIndex].skillIndex, true);
                } else {
                    drawNameList(graphics, PartyMember.spellTableB[selectedIndex], PartyMember.party[selectedIndex].skillIndex, true);
                }
            }
        }
        // The status screen replaces tabs and menu. Every other mode shows the tabs, and all but
        // the spell menu also show the main menu.
        if (screenMode == 4) {
            PartyMember.drawStatusScreen(graphics, -2);
        } else {
            PartyMember.drawPartyTabs(graphics, selectedIndex, targetIndex);
            if (screenMode != 5) {
                drawMainMenu(graphics);
            }
        }
    }

    /**
     * Clears selectedOption, selectedIndex, targetIndex and cursor. Callers that need a member
     * selected must set selectedIndex after this call, as the magic entry in handleKey does.
     */
    static void setState(int mode, int menu, int state, int home) {
        homeMode = home;
        screenMode = mode;
        menuId = menu;
        subState = state;
        selectedOption = 0;
        selectedIndex = -1;
        targetIndex = -1;
        cursor = 0;
    }

    // keyCode: 0..3 are directions, -1 confirms, -2 goes back
    static void handleKey(int keyCode) {
        // This runs in every mode whenever subState is 0, including modes 4 and 5 where the main
        // menu isn't drawn, so selectedOption follows the last direction key there too.
        if (subState == 0 && keyCode >= 0) {
            selectedOption = keyCode;
        }
        switch (screenMode) {
            // Option 0 goes to the scene through dispatchAction, 1 opens the item menu, 2 builds
            // stat strings and opens the status screen, and 3 opens the spell menu.
            case 0:
                if (keyCode >= 0) {
                    selectedOption = keyCode;
                }
                if (keyCode == -1) {
                    if (selectedOption == 0) {
                        dispatchAction(screenMode, subState, selectedOption, -1, -1);
                    }
                    if (selectedOption == 1) {
                        setState(3, menuId, 0, homeMode);
                    }
                    if (selectedOption == 2) {
                        PartyMember.buildStatStrings();
                        setState(4, menuId, 0, homeMode);
                    }
                    // updateSkillIndex runs before entering mode 5, and selectedIndex is set after
                    // setState because setState resets it to -1 while paint indexes the spell
                    // tables with it.
                    if (selectedOption == 3) {
                        PartyMember.updateSkillIndex(0);
                        setState(5, menuId, 0, homeMode);
                        selectedIndex = 0;
                        cursor = 0;
                    }
                }
                if (keyCode == -2) {
                    dispatchAction(screenMode, subState, -2, -1, -1);
                }
                break;
            // Same handling as mode 0.
            case 1:
                if (keyCode >= 0) {
                    selectedOption = keyCode;
                }
                if (keyCode >= 0) {
                    selectedOption = keyCode;
                }
                if (keyCode == -1) {
                    if (selectedOption == 0) {
                        dispatchAction(screenMode, subState, selectedOption, -1, -1);
                    }
                    if (selectedOption == 1) {
                        setState(3, menuId, 0, homeMode);
                    }
                    if (selectedOption == 2) {
                        PartyMember.buildStatStrings();
                        setState(4, menuId, 0, homeMode);
                    }
                    if (selectedOption == 3) {
                        PartyMember.updateSkillIndex(0);
                        setState(5, menuId, 0, homeMode);
                        selectedIndex = 0;
                        cursor = 0;
                    }
                }
                if (keyCode == -2) {
                    dispatchAction(screenMode, subState, -2, -1, -1);
                }
                break;
            // Like mode 0 but with no branch for option 3, so confirming the fourth button does
            // nothing in this mode.
            case 2:
                if (keyCode >= 0) {
                    selectedOption = keyCode;
                }
                if (keyCode >= 0) {
                    selectedOption = keyCode;
                }
                if (keyCode == -1) {
                    if (selectedOption == 0) {
                        dispatchAction(screenMode, subState, selectedOption, -1, -1);
                    }
                    if (selectedOption == 1) {
                        setState(3, menuId, 0, homeMode);
                    }
                    if (selectedOption == 2) {
                        PartyMember.buildStatStrings();
                        setState(4, menuId, 0, homeMode);
                    }
                }
                if (keyCode == -2) {
                    dispatchAction(screenMode, subState, -2, -1, -1);
                }
                break;
            case 3:
                switch (subState) {
                    // Option 0 starts the use flow (sub-state 1), 1 the equip flow (9), 2 discard
                    // (4) and 3 give (6). Each starts on member 0 with the cursor at 0.
                    case 0:
                        if (keyCode >= 0) {
                            selectedOption = keyCode;
                        }
                        if (keyCode >= 0) {
                            selectedOption = keyCode;
                        }
                        if (keyCode == -1) {
                            if (selectedOption == 0) {
                                subState = 1;
                                selectedIndex = 0;
                                cursor = 0;
                            }
                            if (selectedOption == 1) {
                                subState = 9;
                                selectedIndex = 0;
                                cursor = 0;
                            }
                            if (selectedOption == 2) {
                                subState = 4;
                                selectedIndex = 0;
                                cursor = 0;
                            }
                            if (selectedOption == 3) {
                                subState = 6;
                                selectedIndex = 0;
                                cursor = 0;
                            }
                        }
                        // In battle the menu closes through the scene handler; elsewhere it
                        // returns to homeMode.
                        if (keyCode == -2) {
                            if (menuId == 20) {
                                dispatchAction(screenMode, subState, -2, -1, -1);
                            } else {
                                setState(homeMode, menuId, 0, homeMode);
                            }
                        }
                        break;
                    // Keys 1 and 3 cycle the member with wrap-around. Adding partySize before
                    // subtracting 1 keeps the value non-negative: with 3 members, index 0 and key
                    // 3 give (0+3-1)%3 = 2. A member can be confirmed only if alive and holding at
                    // least one item.
                    case 1:
                        if (keyCode == 1) {
                            selectedIndex = (selectedIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            selectedIndex = (selectedIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && (PartyMember.party[selectedIndex].ownedCount > 0 && !PartyMember.party[selectedIndex].dead)) {
                            subState = 2;
                        }
                        if (keyCode == -2) {
                            setState(3, menuId, 0, homeMode);
                        }
                        break;
                    // Only items whose itemEffects slot entry is -1 can be used; items with a slot
                    // are the equippable ones handled in sub-state 10. Backing out returns to the
                    // member list outside battle and sends -500 to the scene in battle.
                    case 2:
                        if (keyCode >= 0) {
                            moveItemCursor(keyCode, selectedIndex);
                        }
                        if (keyCode == -1 && ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0] == -1) {
                            subState = 3;
                            targetIndex = 0;
                        }
                        if (keyCode == -2) {
                            if (GameWorld.state != GameWorld.STATE_BATTLE) {
                                subState = 1;
                                cursor = 0;
                        } else {
                                dispatchAction(screenMode, subState, -500, -1, -1);
                            }
                        }
                        break;
                    // On a living target, outside battle the item is applied and removed at once
                    // and the menu returns to sub-state 0. In battle the scene gets -510 with the
                    // item's list position and the target index.
                    case 3:
                        if (keyCode == 1) {
                            targetIndex = (targetIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            targetIndex = (targetIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && !PartyMember.party[targetIndex].dead) {
                            if (GameWorld.state != GameWorld.STATE_BATTLE) {
                                consumeItem(PartyMember.party[selectedIndex].ownedItems[cursor]);
                                setState(3, menuId, 0, homeMode);
                        } else {
                                dispatchAction(screenMode, subState, -510, cursor, targetIndex);
                            }
                        }
                        if (keyCode == -2) {
                            subState = 2;
                            targetIndex = -1;
                        }
                        break;
                    // cursor is reset on confirm even when the member has no items or is dead and
                    // the state doesn't change.
                    case 4:
                        if (keyCode == 1) {
                            selectedIndex = (selectedIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            selectedIndex = (selectedIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1) {
                            if (PartyMember.party[selectedIndex].ownedCount > 0 && !PartyMember.party[selectedIndex].dead) {
                                subState = 5;
                            }
                            cursor = 0;
                        }
                        if (keyCode == -2) {
                            setState(3, menuId, 0, homeMode);
                        }
                        break;
                    // Discard moves the last item into the cursor slot and shrinks the count, so
                    // order isn't kept: [a,b,c,d] with cursor 1 becomes [a,d,c].
                    case 5:
                        if (keyCode >= 0) {
                            moveItemCursor(keyCode, selectedIndex);
                        }
                        if (keyCode == -1) {
                            PartyMember.party[selectedIndex].ownedItems[cursor] = PartyMember.party[selectedIndex].ownedItems[PartyMember.party[selectedIndex].ownedCount - 1];
                            PartyMember.party[selectedIndex].ownedCount--;
                            PartyMember.party[selectedIndex].clearUnownedEquips();
                            subState = 4;
                        }
                        if (keyCode == -2) {
                            subState = 4;
                        }
                        break;
                    // Picks the giving member; same rules as sub-state 1.
                    case 6:
                        if (keyCode == 1) {
                            selectedIndex = (selectedIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            selectedIndex = (selectedIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && (PartyMember.party[selectedIndex].ownedCount > 0 && !PartyMember.party[selectedIndex].dead)) {
                            subState = 7;
                            cursor = 0;
                        }
                        if (keyCode == -2) {
                            setState(3, menuId, 0, homeMode);
                        }
                        break;
                    // Any item can be chosen to give; the receiver choice starts at member 0.
                    case 7:
                        if (keyCode >= 0) {
                            moveItemCursor(keyCode, selectedIndex);
                        }
                        if (keyCode == -1) {
                            subState = 8;
                            targetIndex = 0;
                        }
                        if (keyCode == -2) {
                            subState = 6;
                        }
                        break;
                    // The item is appended to a living receiver only while its count is below
                    // ownedItemCapacity, then removed from the giver by the same swap-with-last as
                    // discard. When the receiver is full, the key does nothing and the menu stays
                    // here.
                    case 8:
                        if (keyCode == 1) {
                            targetIndex = (targetIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            targetIndex = (targetIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && !PartyMember.party[targetIndex].dead) {
                            if (PartyMember.party[targetIndex].ownedCount < PartyMember.ownedItemCapacity) {
                                PartyMember.party[targetIndex].ownedItems[PartyMember.party[targetIndex].ownedCount] = PartyMember.party[selectedIndex].ownedItems[cursor];
                                PartyMember.party[targetIndex].ownedCount++;
                                PartyMember.party[selectedIndex].ownedItems[cursor] = PartyMember.party[selectedIndex].ownedItems[PartyMember.party[selectedIndex].ownedCount - 1];
                                PartyMember.party[selectedIndex].ownedCount--;
                                PartyMember.party[selectedIndex].clearUnownedEquips();
                                setState(3, menuId, 0, homeMode);
                            }
                        }
                        if (keyCode == -2) {
                            setState(3, menuId, 0, homeMode);
                        }
                        break;
                    // Picks the member to equip; same rules as sub-state 1.
                    case 9:
                        if (keyCode == 1) {
                            selectedIndex = (selectedIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            selectedIndex = (selectedIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && (PartyMember.party[selectedIndex].ownedCount > 0 && !PartyMember.party[selectedIndex].dead)) {
                            subState = 10;
                        }
                        if (keyCode == -2) {
                            setState(3, menuId, 0, homeMode);
                        }
                        break;
                    // itemEffects row: [0] is the slot, [1] and [2] are copied into equipBonuses
                    // for that slot. The slot's display text becomes its slotLabels entry followed
                    // by the item name, the item is recorded in equippedItems, and sumEquipBonuses
                    // recomputes totals. The sub-state doesn't change, so several items can be
                    // equipped in turn.
                    case 10:
                        if (keyCode >= 0) {
                            moveItemCursor(keyCode, selectedIndex);
                        }
                        if (keyCode == -1 && ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0] != -1) {
                            PartyMember.party[selectedIndex].equipBonuses[ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0]][0] = ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][1];
                            PartyMember.party[selectedIndex].equipBonuses[ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0]][1] = ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][2];
                            PartyMember.party[selectedIndex].slotDisplay[ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0]] = new StringBuffer().append(PartyMember.party[selectedIndex].slotLabels[ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0]]).append(ItemTable.itemNames[PartyMember.party[selectedIndex].ownedItems[cursor]]).toString();
                            PartyMember.party[selectedIndex].equippedItems[ItemTable.itemEffects[PartyMember.party[selectedIndex].ownedItems[cursor]][0]] = PartyMember.party[selectedIndex].ownedItems[cursor];
                            PartyMember.party[selectedIndex].sumEquipBonuses();
                        }
                        if (keyCode == -2) {
                            setState(3, menuId, 0, homeMode);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Confirm and back both close the status screen through the scene handler.
            case 4:
                if (keyCode == -1 || keyCode == -2) {
                    dispatchAction(screenMode, subState, -2, -1, -1);
                }
                break;
            case 5:
                switch (subState) {
                    // A member can be confirmed only if alive and knowing at least one spell
                    // (skillIndex > 0). Back returns to homeMode.
                    case 0:
                        if (keyCode == 1) {
                            selectedIndex = (selectedIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            selectedIndex = (selectedIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && (PartyMember.party[selectedIndex].skillIndex > 0 && !PartyMember.party[selectedIndex].dead)) {
                            cursor = 0;
                            subState = 1;
                        }
                        if (keyCode == -2) {
                            setState(homeMode, menuId, 0, homeMode);
                        }
                        break;
                    // Outside battle spellTableB is read: a spell whose recoveryTable column 1 is
                    // 1 is cast at once, and any other spell goes to target choice. In battle
                    // spellTableC is read: column 1 equal to 1 sends -100, column 4 equal to 0
                    // goes to target choice, and anything else sends -110, each with the spell id.
                    case 1:
                        if (keyCode >= 0) {
                            moveSkillCursor(keyCode, selectedIndex);
                        }
                        if (keyCode == -1) {
                            if (GameWorld.state != GameWorld.STATE_BATTLE) {
                                if (SkillData.recoveryTable[PartyMember.spellTableB[selectedIndex][cursor][1]][1] == 1) {
                                    useMagic(PartyMember.spellTableB[selectedIndex][cursor][1]);
                                } else {
                                    subState = 2;
                                    targetIndex = 0;
                                }
                            } else if (SkillData.recoveryTable[PartyMember.spellTableC[selectedIndex][cursor][1]][1] == 1) {
                                dispatchAction(screenMode, subState, -100, PartyMember.spellTableC[selectedIndex][cursor][1], -1);
                            } else if (SkillData.recoveryTable[PartyMember.spellTableC[selectedIndex][cursor][1]][4] == 0) {
                                subState = 2;
                                targetIndex = 0;
                            } else {
                                dispatchAction(screenMode, subState, -110, PartyMember.spellTableC[selectedIndex][cursor][1], -1);
                            }
                        }
                        if (keyCode == -2) {
                            if (GameWorld.state != GameWorld.STATE_BATTLE) {
                                subState = 0;
                                cursor = 0;
                            } else {
                                dispatchAction(screenMode, subState, -120, -1, -1);
                            }
                        }
                        break;
                    // Outside battle useMagic both casts and reports back through dispatchAction,
                    // so the state isn't changed here. In battle the scene gets -130 with the
                    // spell id and target.
                    case 2:
                        if (keyCode == 1) {
                            targetIndex = (targetIndex + 1) % PartyMember.partySize;
                        }
                        if (keyCode == 3) {
                            targetIndex = (targetIndex + PartyMember.partySize - 1) % PartyMember.partySize;
                        }
                        if (keyCode == -1 && !PartyMember.party[targetIndex].dead) {
                            if (GameWorld.state != GameWorld.STATE_BATTLE) {
                                useMagic(PartyMember.spellTableB[selectedIndex][cursor][1]);
                    } else {
                                dispatchAction(screenMode, subState, -130, PartyMember.spellTableC[selectedIndex][cursor][1], targetIndex);
                            }
                        }
                        if (keyCode == -2) {
                            subState = 1;
                            targetIndex = -1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 heals 30 and type 1 heals 100, capped at maxHp: hp 80 of 100 plus 30 gives 110,
     * clamped to 100. Any other type has no effect here but is still removed. Removal uses
     * selectedIndex and cursor, so it must run before setState clears them.
     */
    static void consumeItem(int itemType) {
        if (itemType == 0) {
            PartyMember.party[targetIndex].hp += 30;
            if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
                PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
            }
        }
        if (itemType == 1) {
            PartyMember.party[targetIndex].hp += 100;
            if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
                PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
            }
        }
        PartyMember.party[selectedIndex].ownedItems[cursor] = PartyMember.party[selectedIndex].ownedItems[PartyMember.party[selectedIndex].ownedCount - 1];
        PartyMember.party[selectedIndex].ownedCount--;
    }

    /**
     * The cost is read from recoveryTable column 0 for the spellTableB entry at cursor, not from
     * the spell argument. If it exceeds mp, a message is shown, -2 is dispatched and no mp is
     * spent.
     */
    static void useMagic(int spell) {
        if (SkillData.recoveryTable[PartyMember.spellTableB[selectedIndex][cursor][1]][0] > PartyMember.party[selectedIndex].mp) {
            TextScroller.reset();
            TextScroller.appendText("MP不够。");
            dispatchAction(screenMode, subState, -2, -1, -1);
            return;
        }
        // mp is taken before the switch, so for spell ids other than 0 and 4 only the cost is paid
        // and nothing is shown or dispatched.
        PartyMember.party[selectedIndex].mp -= SkillData.recoveryTable[PartyMember.spellTableB[selectedIndex][cursor][1]][0];
        switch (spell) {
            case 0:
                TextScroller.reset();
                TextScroller.appendText(new StringBuffer().append(PartyMember.party[selectedIndex].name).append("使用魔法恢复，").append(PartyMember.party[targetIndex].name).append("生命值恢复了").toString());
                // Heal is column 2 plus a random remainder below column 3: with 20 and 10 the gain
                // is 20 to 29 before the maxHp cap.
                PartyMember.party[targetIndex].hp += SkillData.recoveryTable[0][2] + Math.abs(BattleScene.random.nextInt()) % SkillData.recoveryTable[0][3];
                if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
                    PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
                }
                dispatchAction(screenMode, subState, -2, -1, -1);
                break;
            case 4:
                TextScroller.reset();
                TextScroller.appendText(new StringBuffer().append(PartyMember.party[selectedIndex].name).append("使用魔法恢复，").append(PartyMember.party[targetIndex].name).append("生命值恢复了").toString());
                PartyMember.party[targetIndex].hp += SkillData.recoveryTable[4][2] + Math.abs(BattleScene.random.nextInt()) % SkillData.recoveryTable[4][3];
                if (PartyMember.party[targetIndex].hp > PartyMember.party[targetIndex].maxHp) {
                    PartyMember.party[targetIndex].hp = PartyMember.party[targetIndex].maxHp;
                }
                dispatchAction(screenMode, subState, -2, -1, -1);
                break;
            default:
                break;
        }
    }

    // Same paging as moveItemCursor, bounded by the number of known skills
    static void moveSkillCursor(int direction, int partyIndex) {
        int previousCursor = cursor;
        if (direction == 3) {
            cursor -= 9;
            if (cursor < 0) {
                cursor = previousCursor;
            }
        }
        // Example: with 10 spells and cursor 3, (12)/9*9 = 9 < 10, so the cursor goes to 12 and is
        // clamped to 9.
        if (direction == 1 && (cursor + 9) / 9 * 9 < PartyMember.party[partyIndex].skillIndex) {
            cursor += 9;
            if (cursor >= PartyMember.party[partyIndex].skillIndex - 1) {
                cursor = PartyMember.party[partyIndex].skillIndex - 1;
            }
        }
        if (direction == 0 && cursor % 9 != 0) {
            cursor--;
        }
        if (direction == 2 && (cursor % 9 != 8 && cursor != PartyMember.party[partyIndex].skillIndex - 1)) {
            cursor++;
        }
    }

    /**
     * Callers pass screenMode as action, subState as arg1, a result code as arg2 (an option index,
     * -2 for back or done, or one of the negative codes above), and a spell id, item position or
     * target as arg3 and arg4. menuId is printed, then 40, 10 or 20 picks the handler; any other
     * value forwards nothing.
     */
    static void dispatchAction(int action, int arg1, int arg2, int arg3, int arg4) {
        System.out.println(menuId);
        if (menuId == 40) {
            VillageScene.handleEvent(action, arg1, arg2, arg3, arg4);
        }
        if (menuId == 10) {
            FieldScreen.handleEvent(action, arg1, arg2, arg3, arg4);
        }
        if (menuId == 20) {
            BattleScene.handleEvent(action, arg1, arg2, arg3, arg4);
        }
    }
}
