/*
 * Draws and drives the world-map screen. initMap loads the tile and marker images and the fixed
 * map layout, drawMap paints the tile grid, the place markers and the name of the selected place,
 * and handleInput moves a wrapping cursor over the selectable places or starts a GameWorld
 * transition. All state is static and shared by these methods, so initMap must run before drawMap
 * or handleInput. While quitConfirming is set, input goes only to the quit prompt.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MapScreen {
    private static final int markerCount = 3;
    private static Image[] markerImages;
    private static final int mapRows = 11;
    private static final int mapColumns = 9;
    private static final int tileWidth = 20;
    private static final int tileHeight = 20;
    private static Image[] tileImages;
    /**
     * Index of the selected place; it also indexes placeNames and markers for the label, so it
     * stays below optionCount.
     */
    static int cursor = 0;
    static boolean quitConfirming = false;
    static final String quitPrompt = "退出游戏？";
    private static byte[][] mapGrid;
    private static byte[][] markers;
    private static String[] placeNames;
    /**
     * Number of places the cursor cycles through: 2 after initMap, raised to optionLimit by
     * unlockThirdOption.
     */
    static int optionCount;
    static final int optionLimit = 3;
    private static final int tileImageCount = 6;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Once GameWorld.progress reaches 40 the third place becomes selectable and the cursor moves
     * onto it; below 40 nothing changes.
     */
    static void unlockThirdOption() {
        if (GameWorld.progress >= 40) {
            optionCount = optionLimit;
            cursor = 2;
        }
    }

    /**
     * Drops only the tile images; drawMap reads tileImages, so initMap has to run again before the
     * map is drawn.
     */
    static void releaseTileImages() {
        tileImages = null;
    }

    MapScreen() {
    }

    static void drawMap(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Undoes any earlier translation, then shifts the whole grid up 12 pixels.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, -12);
        // Monospace, plain, small font for the place label.
        g.setFont(Font.getFont(32, 0, 8));
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapColumns; j++) {
                // Values 4 and 5 get base tile 0 drawn underneath first. Every grid value indexes
                // tileImages directly and must stay below tileImageCount (6). Example: row 7,
                // column 1 holds 5, so tiles 0 and 5 are drawn at x 20, y 140 (before the -12
                // shift).
                if (mapGrid[i][j] == 4 || mapGrid[i][j] == 5) {
                    g.drawImage(tileImages[0], j * tileWidth, i * tileHeight, 20);
                }
                g.drawImage(tileImages[mapGrid[i][j]], j * tileWidth, i * tileHeight, 20);
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Marker positions are relative to a (20, 40) origin; anchor 32|1 is BOTTOM|HCENTER, so
        // each x,y is a marker's bottom centre.
        g.translate(20, 40);
        // Only the first markerCount rows of markers are drawn, although seven rows are defined.
        for (int i2 = 0; i2 < markerCount; i2++) {
            g.drawImage(markerImages[markers[i2][0]], markers[i2][1], markers[i2][2], 32 | 1);
        }
        // Outlined label: four black offsets, then white on top
        g.setColor(0);
        // The label is centred on the selected marker's x, with its top 2 pixels below the
        // marker's y.
        g.drawString(placeNames[cursor], markers[cursor][1] + 1, markers[cursor][2] + 2, 1 | 16);
        g.drawString(placeNames[cursor], markers[cursor][1] - 1, markers[cursor][2] + 2, 1 | 16);
        g.drawString(placeNames[cursor], markers[cursor][1], (markers[cursor][2] + 2) + 1, 1 | 16);
        g.drawString(placeNames[cursor], markers[cursor][1], (markers[cursor][2] + 2) - 1, 1 | 16);
        g.setColor(255, 255, 255);
        g.drawString(placeNames[cursor], markers[cursor][1], markers[cursor][2] + 2, 1 | 16);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // The prompt band uses fixed coordinates (176 wide, text centred at x 88) rather than
        // screenWidth.
        if (quitConfirming) {
            g.setFont(Font.getFont(32, 0, 16));
            g.setColor(0);
            g.fillRect(0, 97, 176, 23);
            g.setColor(255, 255, 255);
            g.drawString(quitPrompt, 88, 100, 1 | 16);
        }
        ChoiceMenu.drawBackground(g);
    }

    static void initMap(int width, int height) {
        quitConfirming = false;
        screenWidth = width;
        screenHeight = height;
        optionCount = 2;
        cursor = 0;
        // Loading stops at the first image that fails; the catch only logs, so that slot and all
        // later ones stay null.
        tileImages = new Image[tileImageCount];
        try {
            for (int i = 0; i < tileImageCount; i++) {
                // Loads /g0.png to /g5.png; the values in mapGrid select among them.
                tileImages[i] = Image.createImage(new StringBuffer().append("/g").append(i).append(".png").toString());
            }
        } catch (Exception e) {
            System.out.println("map.init()   CreatImage error!");
        }
        markerImages = new Image[3];
        try {
            for (int i2 = 0; i2 < 3; i2++) {
                // Loads /p0.png to /p2.png, selected by column 0 of each markers row.
                markerImages[i2] = Image.createImage(new StringBuffer().append("/p").append(i2).append(".png").toString());
            }
        } catch (Exception e2) {
            System.out.println("map.init()   CreatImage error!");
        }
        // Entry i names the place whose marker is markers row i.
        placeNames = new String[]{"皇宫", "村庄", "女神洞窟", "勇气洞窟", "力量洞窟", "", "智慧洞窟"};
        mapGrid = new byte[][]{
            {0, 0, 1, 0, 1, 0, 1, 2, 0},
            {1, 1, 0, 0, 1, 2, 1, 0, 0},
            {0, 1, 2, 0, 2, 0, 1, 1, 0},
            {0, 2, 2, 1, 0, 2, 0, 0, 0},
            {2, 2, 0, 2, 1, 1, 0, 0, 0},
            {0, 1, 2, 1, 1, 0, 0, 0, 0},
            {2, 1, 1, 1, 1, 0, 2, 0, 0},
            {4, 5, 2, 1, 0, 2, 0, 0, 0},
            {3, 3, 4, 5, 0, 0, 2, 0, 0},
            {3, 3, 3, 4, 5, 1, 0, 2, 0},
            {3, 3, 3, 3, 3, 4, 5, 0, 1}
        };
        // {image index, x, y}
        markers = new byte[][]{
            {0, 30, 47},
            {1, 70, 67},
            {2, 11, 7},
            {2, 11, 87},
            {2, 71, 108},
            {2, 111, 127},
            {2, 111, 27}
        };
        // Runs last so that, when progress is 40 or more, it overrides the default of 2 options
        // and cursor 0 set above.
        unlockThirdOption();
    }

    /**
     * Keys 0 and 1 step the cursor forward and back, wrapping over optionCount; -1 enters the
     * selected place and -2 opens the quit prompt. Example: with optionCount 2 and cursor 1, key 0
     * gives 2, which wraps to 0.
     */
    static void handleInput(int key) {
        if (quitConfirming) {
            // While prompting, -1 starts the title transition without clearing the flag, -2 closes
            // the prompt, and every other key is ignored.
            if (key == -1) {
                GameWorld.beginTransition(GameWorld.STATE_TITLE);
            }
            if (key == -2) {
                quitConfirming = false;
                return;
            }
            return;
        }
        if (key == 0) {
            cursor++;
            if (cursor >= optionCount) {
                cursor = 0;
            }
        }
        if (key == 1) {
            cursor--;
            if (cursor < 0) {
                cursor = optionCount - 1;
            }
        }
        if (key == -1) {
            if (cursor == 0) {
                GameWorld.beginTransition(GameWorld.STATE_PALACE);
            } else if (cursor == 1) {
                GameWorld.beginTransition(GameWorld.STATE_VILLAGE);
            } else {
                GameWorld.beginTransition(GameWorld.STATE_CAVE);
            }
        }
        if (key == -2) {
            quitConfirming = true;
        }
    }
}
