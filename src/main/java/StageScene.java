/*
 * Runs a single static scene in which the player cycles through on-screen characters and picks one
 * to hear a scripted line. loadStage fills the scene data for stage 0 or 1. It then enters either
 * a scripted opening or selection mode, depending on GameWorld.progress. In selection mode
 * handleKey moves the highlight and turns a confirmed pick into a script index. In play mode tick
 * drives TextScroller and, once it goes idle, follows the playing entry's link to another entry,
 * back to selection, or out of the scene; paint draws background, sprites, the highlighted name,
 * the text and, during selection, the ChoiceMenu backdrop.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class StageScene {                             //场景
    /**
     * Selection mode: keys move the highlight, confirm or leave. The initial state value 0 matches
     * neither mode, so tick and handleKey do nothing until changeState first runs.
     */
    private static final int DIALOG_STATE = 10;
    /**
     * Play mode: a script entry's text is scrolling and tick waits for TextScroller to go idle.
     */
    private static final int PLAY_STATE = 20;
    private static Image background;
    /**
     * Indexed by column 0 of each spritePositions row.
     */
    private static Image[] tiles;
    private static boolean active = false;
    /**
     * Index into characterNames and nameOffsets of the highlighted character; handleKey keeps it
     * within 0..characterCount-1, and a playing script entry sets it from its column 0.
     */
    private static int selectedIndex;
    private static int stage;
    private static String[] characterNames;
    /**
     * Per character {x, y} of the name label, in the same translated space as the sprites.
     */
    private static int[][] nameOffsets;
    private static int characterCount;
    /**
     * Each row is {tile index, x, y}; only the first spriteCount rows are drawn.
     */
    private static int[][] spritePositions;
    private static int spriteCount;
    /**
     * Tile counts indexed by stage, so only stages 0 and 1 can be loaded.
     */
    private static final int[] imageCounts = {5, 13};
    private static int clipHeight;
    private static int clipWidth;
    private static int state = 0;
    /**
     * Each row is {character to highlight, next link}; the link is another script index, -1 for
     * back to selection or -2 for leaving the scene. Example: stage 1 entry 0 {0,1} chains to
     * entry 1 {5,2}, then to entry 2 {0,-1}, which returns to selection.
     */
    private static int[][] script;
    /**
     * Link of the entry now playing, consumed by tick once its text finishes.
     */
    private static int scriptValue = 0;
    private static int scriptIndex = 0;
    /**
     * Parallel to script: dialogues[k] is the text queued when entry k plays.
     */
    private static String[] dialogues;

    static void tick() {
        if (state == PLAY_STATE) {
            TextScroller.tick();
            if (TextScroller.isIdle()) {
                TextScroller.reset();
                // Following the link here lets a chain of entries play back to back without input.
                changeState(scriptValue);
            }
        }
    }

    /**
     * Picks the entry played on entering a stage and advances progress so each opening plays only
     * once: stage 0 at progress 0 moves it to 10 and starts entry 0; stage 1 at progress 30 moves
     * it to 40 and starts entry 10. Any other combination returns -1, which opens selection
     * directly.
     */
    private static int resolveStart() {
        if (stage == 0) {
            if (GameWorld.progress == 0) {
                GameWorld.progress = 10;
                return 0;
            }
        } else if (GameWorld.progress == 30) {
            GameWorld.progress = 40;
            // Draws one more sprite row than loadStage's length minus 3, 20 of 22 in stage 1, so
            // that sprite stays visible from here on.
            spriteCount = spritePositions.length - 2;
            return 10;
        }
        return -1;
    }

    /**
     * Maps the confirmed character to a script entry, or to -1 (stay in selection) while progress
     * is below 10. Stage 0 uses entries 14 to 18, one per character, e.g. index 2 gives 16.
     */
    private static int selectionCode() {
        if (stage == 0) {
            if (GameWorld.progress >= 10) {
                return selectedIndex + 14;
            }
        } else {
            // In stage 1, picking character 3 at progress 10 plays entry 9 and raises progress to
            // 20; later the same pick falls through to entry 6.
            if (GameWorld.progress == 10 && selectedIndex == 3) {
                GameWorld.progress = 20;
                return 9;
            }

            // Stage 1 lookup for characters 0 to 5; entry 0 chains through 1 and 2, and entry 3
            // through 4, before returning to selection.
            if (GameWorld.progress >= 10) {
                if (selectedIndex == 0) {
                    return 0;
                }
                if (selectedIndex == 1) {
                    return 3;
                }
                if (selectedIndex == 2) {
                    return 5;
                }
                if (selectedIndex == 3) {
                    return 6;
                }
                if (selectedIndex == 4) {
                    return 7;
                }
                if (selectedIndex == 5) {
                    return 8;
                }
            }
        }
        return -1;
    }

    /**
     * Drops the per-stage arrays while background, script and dialogues stay set; loadStage must
     * run again before paint or handleKey read these arrays.
     */
    static void releaseResources() {
        tiles = null;
        characterNames = null;
        spritePositions = null;
        nameOffsets = null;
    }

    static void paint(Graphics graphics, int x, int y) {
        // Clears any earlier translation so x, y are taken from the canvas origin.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(x, y);
        graphics.setClip(0, 0, clipWidth, clipHeight);
        // Anchor 20 is TOP|LEFT.
        graphics.drawImage(background, 0, 0, 20);
        // Sprite and name coordinates below are relative to an inset of 24, 50 from x, y.
        graphics.translate(24, 50);
        for (int i = 0; i < spriteCount; i++) {
            // BOTTOM|HCENTER anchor, so each row's x, y is the bottom centre of its tile.
            graphics.drawImage(tiles[spritePositions[i][0]], spritePositions[i][1], spritePositions[i][2], 0x20 | 1);
        }

        // name of the selected character, outlined in black
        graphics.setFont(Font.getFont(32, 0, 8));
        graphics.setColor(0x000000);
        // Font.getFont(32, 0, 8) selects the monospace face, plain style, small size. Four black
        // copies shifted one pixel right, left, down and up form the outline under the white copy,
        // all anchored TOP|HCENTER.
        graphics.drawString(characterNames[selectedIndex], nameOffsets[selectedIndex][0] + 1, nameOffsets[selectedIndex][1], 0x10 | 1);
        graphics.drawString(characterNames[selectedIndex], nameOffsets[selectedIndex][0] - 1, nameOffsets[selectedIndex][1], 0x10 | 1);
        graphics.drawString(characterNames[selectedIndex], nameOffsets[selectedIndex][0], nameOffsets[selectedIndex][1] + 1, 0x10 | 1);
        graphics.drawString(characterNames[selectedIndex], nameOffsets[selectedIndex][0], nameOffsets[selectedIndex][1] - 1, 0x10 | 1);
        graphics.setColor(255, 255, 255);
        graphics.drawString(characterNames[selectedIndex], nameOffsets[selectedIndex][0], nameOffsets[selectedIndex][1], 0x10 | 1);


        // The text box sits 170 pixels below the sprite origin, still inside the inset
        // translation.
        TextScroller.paint(graphics, 0, 170);
        if (state == DIALOG_STATE) {
            // The backdrop is drawn from the canvas origin rather than from the scene offset.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            ChoiceMenu.drawBackground(graphics);
        }
        // Applies the scene-sized clip within whichever translation is active at this point.
        graphics.setClip(0, 0, StageScene.clipWidth, StageScene.clipHeight);
    }


    static void loadStage(int i) {
        active = false;
        stage = i;
        // stage indexes imageCounts, so a value other than 0 or 1 throws here.
        tiles = new Image[imageCounts[stage]];

        selectedIndex = 0;
        if (stage == 0) {
            // Stage 0 entries 0 to 13 chain in order and 13 returns to selection; entries 14 to 18
            // are the per-character replies reached through selectionCode.
            script = new int[][]{{0, 1}, {4, 2}, {0, 3}, {4, 4}, {0, 5}, {1, 6}, {0, 7}, {3, 8}, {0, 9}, {2, 10}, {0, 11}, {2, 12}, {0, 13}, {0, -1}, {0, -1}, {1, -1}, {2, -1}, {3, -1}, {4, -1}};
            dialogues = new String[]{"\u56fd\u738b\uff1a\u600e\u4e48\u4f1a\u8fd9\u6837\uff0c\u6715\u4e0d\u662f\u5429\u5490\u8fc7\u4f60\u4eec\u8981\u6ce8\u610f\u5b9d\u77f3\u5927\u76d7\u2014\u2014\u8428\u83f2\u4e9a\u7684\u52a8\u5411\u5417\uff1f\uff01#",
                    "\u5927\u81e3\u8d1d\u5c14\uff1a\u6211\u4eec\u5728\u5f97\u5230\u5979\u7684\u9884\u544a\u4e66\u4ee5\u540e\u5c31\u52a0\u5f3a\u4e86\u6212\u5907\uff0c\u4f46\u662f\u2026\u2026#",
                    "\u56fd\u738b\uff1a\u767d\u75f4\uff01\u4f60\u8ba9\u90a3\u4e48\u591a\u4eba\u53bb\u770b\u5b88\u4e00\u4e2a\u653e\u5b9d\u77f3\u7684\u91d1\u5e93\uff0c\u8fd9\u4e0d\u662f\u7b49\u4e8e\u544a\u8bc9\u8428\u83f2\u4e9a\u5b9d\u77f3\u5c31\u5728\u8fd9\u4e2a\u5730\u65b9\u5417\uff1f\u505a\u4e8b\u600e\u4e48\u90fd\u4e0d\u7528\u8111\u5b50\u554a\uff01#",
                    "\u5927\u81e3\u8d1d\u5c14\uff1a\u2026\u2026#",
                    "\u56fd\u738b\uff1a\u7b97\u4e86\uff0c\u73b0\u5728\u8bf4\u8fd9\u4e2a\u4e5f\u6ca1\u7528\u4e86\u3002\u5927\u5bb6\u60f3\u4e2a\u529e\u6cd5\u600e\u4e48\u628a\u8fd9\u4e2a\u5bb6\u4f19\u6293\u56de\u6765\u5427\uff0c\u5b9d\u77f3\u201c\u771f\u5b9e\u4e4b\u773c\u201d\u662f\u56fd\u5bb6\u7684\u9547\u5c71\u4e4b\u5b9d\uff0c\u4e0d\u627e\u56de\u6765\uff0c\u4e0d\u4f46\u6715\u7684\u9762\u5b50\u4e0a\u8fc7\u4e0d\u53bb\uff0c\u56fd\u6c11\u4e5f\u4f1a\u4e0d\u5b89\u7684\u3002#",
                    "\u5c06\u519b\u5854\u4f26\uff1a\u6211\u53bb\u8ba9\u5404\u5730\u7684\u519b\u961f\u52a8\u5458\u8d77\u6765\uff0c\u5927\u5bb6\u4e00\u8d77\u2026\u2026#",
                    "\u56fd\u738b\uff1a\u4f60\u8fd8\u5acc\u6715\u7684\u9ebb\u70e6\u4e0d\u591f\u591a\u5417\u2026\u2026\u6c11\u4f17\u4f1a\u6050\u614c\u7684\uff0c\u5426\u51b3\u3002#",
                    "\u5927\u81e3\u591a\u59c6\uff1a\u9ad8\u4ef7\u60ac\u8d4f\uff0c\u8ba9\u8d4f\u91d1\u730e\u4eba\u53bb\u6293\uff1f#",
                    "\u56fd\u738b\uff1a\u60ac\u8d4f\u4e86\u8fd9\u4e48\u591a\u5e74\u4e86\uff0c\u90a3\u4e9b\u8d4f\u91d1\u730e\u4eba\u8fde\u5979\u7684\u4e00\u6839\u5934\u53d1\u90fd\u6ca1\u78b0\u5230\u8fc7\uff0c\u8fd9\u4e2a\u65b9\u6cd5\u518d\u8bae\u3002#",
                    "\u5bb0\u76f8\u96f7\u5179\u5229\uff1a\u6211\u89c9\u5f97\u8ba9\u738b\u5b50\u6bbf\u4e0b\u53bb\u8c03\u67e5\u6216\u8bb8\u662f\u4e2a\u597d\u529e\u6cd5#",
                    "\u56fd\u738b\uff1a\u55ef\uff1f\u8ba9\u4ed6\u53bb\u8c03\u67e5\uff1f\u4ed6\u9664\u4e86\u5929\u5929\u4e0d\u52a1\u6b63\u4e1a\u5230\u57ce\u5916\u548c\u4ed6\u7684\u72d0\u670b\u72d7\u53cb\u95f2\u901b\u5916\u8fd8\u80fd\u505a\u4ec0\u4e48\uff1f#",
                    "\u5bb0\u76f8\u96f7\u5179\u5229\uff1a\u90a3\u662f\u965b\u4e0b\u6ca1\u6709\u4e86\u89e3\u4ed6\uff0c\u636e\u8bf4\u4ed6\u5df2\u7ecf\u662f\u5c0f\u6709\u540d\u6c14\u7684\u5192\u9669\u8005\u4e86\u3002\u6700\u91cd\u8981\u7684\u662f\uff0c\u4ed6\u4f3c\u4e4e\u662f\u552f\u4e00\u7684\u4e00\u4e2a\u4e0e\u8428\u83f2\u4e9a\u4ea4\u8fc7\u624b\u7684\u4eba\u3002#",
                    "\u56fd\u738b\uff1a\u73b0\u5728\u4e5f\u53ea\u597d\u8fd9\u6837\u4e86\uff0c\u53bb\u53ec\u738b\u5b50\u8fc7\u6765\u3002#",
                    "\u91cc\u6602\uff1a\u7236\u738b\uff0c\u60a8\u53ec\u89c1\u6211\uff1f#\u56fd\u738b\uff1a\u4e3a\u7236\u4ea4\u7ed9\u4f60\u4e00\u4e2a\u4efb\u52a1\uff0c\u53bb\u627e\u56de\u6211\u56fd\u7684\u5b9d\u7269\u2014\u2014\u201c\u771f\u5b9e\u4e4b\u773c\u201d\u3002#\u91cc\u6602\uff1a\u2026\u2026#\u56fd\u738b\uff1a\u600e\u4e48\uff1f\u6709\u4ec0\u4e48\u96be\u5904\uff1f\u6709\u4eba\u5411\u6211\u4e3e\u8350\u4f60\u662f\u6700\u5408\u9002\u7684\u4eba\u9009\uff0c\u6b63\u597d\u4f60\u5c31\u8d81\u6b64\u673a\u4f1a\u5411\u4e3a\u7236\u8bc1\u660e\u4e00\u4e0b\u4f60\u7684\u80fd\u529b\u5427\u3002#\u91cc\u6602\uff1a\u662f\uff0c\u7236\u738b\u2026\u2026#",
                    "\u56fd\u738b\uff1a\u4e0d\u8981\u8ba9\u6211\u5931\u671b\u554a\uff0c\u513f\u5b50\uff01#",
                    "\u5c06\u519b\u5854\u4f26\uff1a\u738b\u5b50\u6bbf\u4e0b\u6709\u4ec0\u4e48\u9700\u8981\u8bf7\u5c3d\u7ba1\u8bf4\uff0c\u5728\u4e0b\u4e00\u5b9a\u503e\u5168\u529b\u5e2e\u52a9\u60a8#\u91cc\u6602\uff1a\u8c22\u2026\u2026\u8c22\u8c22\u4f60\u7684\u597d\u610f\u3002#",
                    "\u5bb0\u76f8\u96f7\u5179\u5229\uff1a\u5c0f\u4f19\u5b50\u597d\u597d\u5e72\uff0c\u6211\u770b\u597d\u4f60\u3002#\u91cc\u6602\uff1a\u8001\u5e08\uff0c\u4e0d\u77e5\u9053\u4e3a\u4ec0\u4e48\uff0c\u542c\u4f60\u8bf4\u8fd9\u53e5\u8bdd\u6211\u5c31\u4f1a\u4e0d\u5bd2\u800c\u6817\u3002#",
                    "\u5927\u81e3\u591a\u59c6\uff1a\u542c\u8bf4\u57ce\u5916\u7684\u5973\u795e\u8ff7\u5bab\u91cc\u6709\u602a\u7269\u51fa\u6ca1\uff0c\u738b\u5b50\u6bbf\u4e0b\u8981\u5c0f\u5fc3\u554a\u3002#",
                    "\u5927\u81e3\u8d1d\u5c14\uff1a\u738b\u5b50\u6bbf\u4e0b\uff0c\u8bf7\u4e00\u5b9a\u8981\u628a\u5b9d\u77f3\u627e\u5230\uff01#"};

            tiles = new Image[imageCounts[stage]];
            // A failed load is only printed, and tiles after the failing one stay null.
            try {
                background = Image.createImage("/tb0.png");

                for (int j = 0; j < imageCounts[stage]; j++) {
                    tiles[j] = Image.createImage("/t" + j + ".png");
                }
            } catch (Exception e) {
                System.out.println("Room.Init()   CreatImage error! huang gong");
            }

            characterCount = 5;

            characterNames = new String[]{"国王", "将军塔伦", "宰相雷兹利", "大臣多姆", "大臣贝尔"};
            // All six rows are drawn in stage 0; tile 3 appears twice.
            spritePositions = new int[][]{{0, 66, 24}, {1, 37, 41}, {2, 93, 41}, {3, 12, 57}, {3, 116, 57}, {4, 66, 80}};
            nameOffsets = new int[][]{{66, 25}, {37, 41}, {93, 41}, {12, 57}, {116, 57}};

            spriteCount = spritePositions.length;
        } else if (stage == 1) {
            // Entry 10 ends with -2, so the stage 1 opening leaves the scene for the village when
            // it finishes.
            script = new int[][]{{0, 1}, {5, 2}, {0, -1}, {1, 4}, {4, -1}, {2, -1}, {3, -1}, {4, -1}, {5, -1}, {3, -1}, {6, -2}};
            dialogues = new String[]{"\u738b\u56fd\u536b\u5175\uff1a\u542c\u8bf4\u5c06\u519b\u9a6c\u4e0a\u5c31\u8981\u4e0b\u4ee4\u5c01\u95ed\u5973\u795e\u8ff7\u5bab\u4e86\u3002#",
                    "\u5192\u5931\u7684\u5192\u9669\u8005\uff1a\u662f\u5417\uff1f#",
                    "\u738b\u56fd\u536b\u5175\uff1a\u542c\u8bf4\u90a3\u91cc\u9762\u7684\u602a\u7269\u6700\u8fd1\u53d8\u5f97\u5f02\u5e38\u51f6\u66b4\uff0c\u5f88\u591a\u5192\u9669\u8005\u90fd\u6ca1\u80fd\u518d\u51fa\u6765\u3002#",
                    "\u559d\u9189\u7684\u4eba\uff1a\u6211\u2026\u2026\u6211\u5728\u8ff7\u5bab\u91cc\u770b\u5230\u8fc7\u6076\u9b54\u2026\u2026\u5443\u2026\u2026\u771f\u7684\u2026\u2026#",
                    "\u8482\u5170\uff1a\u5148\u751f\uff0c\u60a8\u9189\u4e86\u3002#",
                    "\u65c5\u6cd5\u5e08\uff1a\u5e72\u4ec0\u4e48\uff1f\u6ca1\u4e8b\u60c5\u4e0d\u8981\u6253\u6405\u6211\u3002#",
                    "\u9152\u5427\u8001\u677f\uff1a\u4eca\u5929\u6ca1\u6709\u4ec0\u4e48\u60c5\u62a5\u7ed9\u4f60\u54e6\u3002#",
                    "\u8482\u5170\uff1a\u91cc\u6602\u5148\u751f\uff0c\u4eca\u5929\u60f3\u559d\u70b9\u4ec0\u4e48\uff1f#",
                    "\u5192\u5931\u7684\u5192\u9669\u8005\uff1a\u6211\u7684\u94c1\u6775\u6389\u5728\u8ff7\u5bab\u91cc\u4e86\uff0c\u592a\u53ef\u60dc\u4e86\u3002#",
                    "\u91cc\u6602\uff1a\u8001\u677f\uff0c\u4eca\u5929\u751f\u610f\u4e0d\u9519\u54e6\u3002#\u9152\u5427\u8001\u677f\uff1a\u6765\u4e86\uff01#\u91cc\u6602\uff1a\u6885\u4e3d\u5c14\u548c\u9686\u9053\u4ed6\u4eec\u6ca1\u6765\u5417\uff1f#\u8001\u677f\uff1a\u6885\u4e3d\u5c14\u6ca1\u770b\u5230\uff0c\u9686\u9053\u5e94\u8be5\u5728\u9053\u5177\u5e97\u3002#\u91cc\u6602\uff1a\u5514\u2026\u2026\u6211\u8fc7\u53bb\u627e\u4ed6\u3002#",
                    "\u91cc\u6602\t\u542c\u8bf4\u6700\u8fd1\u201c\u771f\u5b9e\u4e4b\u773c\u201d\u88ab\u76d7\u7684\u4e8b\u60c5\u4e86\u5427\uff1f#\u9686\u9053\uff1a\u542c\u8bf4\u4e86\uff0c\u662f\u8428\u83f2\u4e9a\u5e72\u7684\u5427\u3002#\u91cc\u6602\uff1a\u9664\u4e86\u5979\u8fd8\u80fd\u6709\u8c01\u2026\u2026#\u9686\u9053\uff1a\u4e0a\u6b21\u54b1\u4eec\u662f\u5728\u54ea\u91cc\u770b\u5230\u5979\u7684\u6765\u7740\uff1f#\u91cc\u6602\uff1a\u597d\u50cf\u662f\u5728\u5973\u795e\u8ff7\u5bab\u91cc\u5427\u3002#\u9686\u9053\uff1a\u4f1a\u4e0d\u4f1a\u662f\u5979\u7684\u8001\u5de2\u554a\uff1f\u5982\u679c\u6293\u5230\u5979\uff0c\u6211\u4eec\u5c31\u53d1\u8d22\u4e86~~#\u91cc\u6602\uff1a\u2026\u2026#\u9686\u9053\uff1a\u2026\u2026#\u91cc\u6602\uff1a\u8fd9\u4e48\u597d\u7684\u5dee\u4e8b\uff0c\u4f60\u6765\u4e0d\u6765\u5e72\uff1f#\u9686\u9053\uff1a\u6211\u662f\u6ca1\u95ee\u9898\uff0c\u5173\u952e\u662f\u6885\u4e3d\u5c14\u6700\u8fd1\u795e\u51fa\u9b3c\u6ca1\u7684\u4e0d\u77e5\u9053\u5728\u505a\u4ec0\u4e48\uff0c\u8001\u662f\u627e\u4e0d\u5230\u5979\u3002#\u91cc\u6602\uff1a\u9b54\u6cd5\u5e08\u4e0d\u662f\u4e00\u5411\u90fd\u795e\u51fa\u9b3c\u6ca1\u5417\uff1f\u4e0d\u7ba1\u600e\u4e48\u8bf4\uff0c\u6211\u4eec\u5148\u53bb\u5973\u795e\u8ff7\u5bab\u8c03\u67e5\u4e00\u4e0b\uff0c\u6709\u4e9b\u5934\u7eea\u518d\u62c9\u6885\u4e3d\u5c14\u4e00\u8d77\u53bb\u3002#\u9686\u9053\uff1a\u8981\u53d1\u8d22\u4e86\u53d1\u8d22\u4e86~~#\u91cc\u6602\uff1a\u4f60\u5c31\u771f\u7684\u8fd9\u4e48\u7f3a\u94b1\u5417\uff1f#"};
            tiles = new Image[imageCounts[stage]];
            try {
                background = Image.createImage("/tb1.png");

                for (int j = 0; j < imageCounts[stage]; j++) {
                    tiles[j] = Image.createImage("/b" + j + ".png");
                }
            } catch (Exception e) {
                System.out.println("Room.Init()  jb  CreatImage error! ");
            }

            // Only the first six names are selectable; names and offsets 6 to 8 are reached only
            // through a script entry's highlight, as entry 10 does with 6.
            characterCount = 6;
            characterNames = new String[]{"王国卫兵", "喝醉的人", "旅法师", "酒吧老板", "蒂兰", "冒失的冒险者", "道隆", "法师", "盗贼"};
            spritePositions = new int[][]{{0, 56, 22}, {4, 63, 26}, {0, 43, 30}, {0, 76, 31}, {2, 59, 32}, {0, 56, 39}, {1, 104, 31}, {1, 116, 31}, {5, 82, 40}, {6, 113, 44}, {2, 84, 49}, {0, 65, 46}, {0, 102, 46}, {0, 87, 55}, {3, 29, 46}, {7, 15, 41}, {8, 10, 54}, {1, 24, 52}, {9, 37, 62}, {10, 76, 62}, {11, 93, 62}, {12, 113, 62}};
            nameOffsets = new int[][]{{63, 21}, {83, 10}, {113, 14}, {15, 10}, {12, 54}, {38, 33}, {76, 30}, {93, 30}, {113, 30}};

            // Hides the last three sprite rows (19 of 22 drawn) until resolveStart shows one more.
            spriteCount = spritePositions.length - 3;
        }
        // Runs after every array is set, since changeState reads script and dialogues.
        changeState(resolveStart());
    }

    /**
     * In selection, key codes 1 to 4 mean previous, next, confirm and leave; in play, 3 dismisses
     * the end mark and 4 resets the scroller. Other codes, and any key before the first
     * changeState, are ignored.
     */
    static void handleKey(int key) {
        if (state == DIALOG_STATE) {
            if (key == 1) {
                // Adding characterCount before subtracting keeps the value non-negative: with 5
                // characters, 0 wraps to (0+5-1)%5 = 4.
                selectedIndex = (selectedIndex + characterCount - 1) % characterCount;
            }
            if (key == 2) {
                selectedIndex = (selectedIndex + 1) % characterCount;
            }
            if (key == 3) {
                // A -1 from selectionCode keeps the scene in selection mode.
                changeState(selectionCode());
            }
            if (key == 4) {
                // Leaving goes to the village from stage 1 and to the world map from stage 0.
                if (stage == 1) {
                    GameWorld.beginTransition(GameWorld.STATE_VILLAGE);
                } else {
                    GameWorld.beginTransition(GameWorld.STATE_WORLD_MAP);
                }
            }
            return;
        }
        if (state == PLAY_STATE) {
            if (key == 3) {
                TextScroller.dismissEndMark();
            }
            if (key == 4) {
                TextScroller.reset();
            }
            return;
        }
    }

    /**
     * Sets the area paint clips to; both values are 0 until this is called.
     */
    static void setClip(int width, int height) {
        clipWidth = width;
        clipHeight = height;
    }

    /**
     * Takes a script link: -2 ends the scene, -1 returns to selection, and any other value is a
     * script index that starts playing.
     */
    private static void changeState(int i) {
        if (i == -2) {
            state = DIALOG_STATE;
            active = false;
            GameWorld.beginTransition(GameWorld.STATE_VILLAGE);
            // Only the -2 exit sets the party size, and the return skips the shared tail.
            PartyMember.partySize = 2;

            return;
        } else if (i == -1) {
            state = DIALOG_STATE;
            active = false;
        } else {
            state = PLAY_STATE;

            active = true;
            scriptIndex = i;
            // Highlights the entry's character and stores its link for tick before queuing its
            // text.
            selectedIndex = script[scriptIndex][0];
            scriptValue = script[scriptIndex][1];
            TextScroller.appendText(dialogues[scriptIndex]);
        }

    }
}
