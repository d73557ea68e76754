/*
 * Runs the first-person cave. It holds the player's floor, cell and facing on one of two 10x10
 * tile grids, moves and turns them on keys, reports steps onto special cells, and draws both the
 * corridor view and a map. handleKey sets stepped after a real move; pollEvent consumes that flag
 * once and turns a step onto tile 4 into an event code; applyEvent then places the player on the
 * target floor's stairs. The party menu and search messages go through ChoiceMenu and
 * TextScroller, and showingMessage and menuOpen decide who gets the keys. init must run before any
 * other call, because tileAt, search and paintOverlay read arrays that releaseResources sets to
 * null.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The cave (GameWorld state 10): a first-person maze on two floors. Each cell holds a tile number:
 * 0 wall, 1 to 3 floor with their own encounter rates, 4 a quiet cell (the entrance, the stairs)
 * and 5 the Demon King's cell. BattleScene reads stageIndex and currentTileIndex for its
 * encounter table and draws drawBackground behind the monsters.
 */
class FieldScreen {
    /**
     * Side of the square corridor view in pixels. The deepest inset in viewEdges (60) must stay
     * below half of it, which leaves the farthest front wall 128 - 2 * 60 = 8 pixels wide.
     */
    private static final int viewSize = 128;
    /**
     * Pixels per map cell in paintOverlay. Each cell is filled one pixel short, so a dark grid
     * line shows between cells.
     */
    private static final int cellSize = 16;
    // Inset of each depth boundary from the view's edges; the cell d steps ahead lies between
    // viewEdges[d] and viewEdges[d + 1].
    private static final int[] viewEdges = {0, 24, 44, 54, 60};
    /**
     * Wall colour per depth, lighter near and darker far. drawBackground reads index d + 1 with d
     * up to 3, so all five entries are used.
     */
    private static final int[] wallShades = {0x9a9a9a, 0x7a7a7a, 0x5a5a5a, 0x3a3a3a, 0x2a2a2a};
    // Overlay colour per tile number
    private static final int[] mapColours = {0x202020, 0xc0c0c0, 0xc0c0c0, 0xc0c0c0, 0x3050c0, 0xc03030};
    // Facing 0 north, 1 east, 2 south, 3 west
    private static final int[] stepX = {0, 1, 0, -1};
    /**
     * Rows grow southward, so north is -1 here. (facing + 1) % 4 is always the facing to the
     * right.
     */
    private static final int[] stepY = {-1, 0, 1, 0};
    // {row, column, facing}: floor 0's entrance, and the stairs of each floor
    private static final int[] entrance = {8, 1, 0};
    /**
     * stairs[f] is where the player lands on arriving at floor f. Both cells hold tile 4 in their
     * grid, which is what pollEvent tests.
     */
    private static final int[][] stairs = {{1, 8, 2}, {8, 8, 0}};
    /**
     * Current floor, 0 or 1. It indexes floors, hiddenItems and stairs.
     */
    static int stageIndex;
    /**
     * floors[stage][row][column] holds tile numbers. The outer ring of each grid is wall, so a
     * step never leaves the grid.
     */
    private static byte[][][] floors;
    // Per floor {row, column, item id}; an item id of -1 marks a cell already searched out.
    private static byte[][][] hiddenItems;
    /**
     * Grid position, where row is the first index. It starts at entrance and changes only in
     * handleKey and applyEvent.
     */
    private static int row;
    private static int column;
    private static int facing;
    /**
     * Set by a successful move and cleared by pollEvent, so each step is reported at most once.
     */
    private static boolean stepped;
    /**
     * While true, keys go to ChoiceMenu instead of moving the player.
     */
    private static boolean menuOpen;
    /**
     * While true, a key only dismisses the text's end mark. It is set whenever TextScroller is not
     * idle and cleared by update.
     */
    private static boolean showingMessage;
    /**
     * Counted up by animate. It drives the blinking of the player's cell on the map.
     */
    private static int frame;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Puts the player at the entrance on floor 0 facing north. It also rebuilds both grids and the
     * item lists, so items already taken are back after another init.
     */
    static void init(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        floors = new byte[][][]{
            {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 2, 2, 2, 0, 1, 1, 1, 4, 0},
                {0, 2, 0, 2, 0, 1, 0, 0, 1, 0},
                {0, 2, 0, 2, 2, 1, 0, 1, 1, 0},
                {0, 3, 0, 0, 0, 1, 0, 1, 0, 0},
                {0, 3, 3, 3, 0, 1, 1, 1, 1, 0},
                {0, 0, 0, 3, 0, 0, 0, 0, 1, 0},
                {0, 3, 3, 3, 3, 3, 0, 1, 1, 0},
                {0, 4, 0, 0, 0, 3, 3, 3, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
            },
            {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 5, 1, 1, 0, 3, 3, 3, 3, 0},
                {0, 0, 0, 1, 0, 3, 0, 0, 3, 0},
                {0, 2, 2, 2, 2, 2, 0, 1, 1, 0},
                {0, 2, 0, 0, 0, 3, 0, 1, 0, 0},
                {0, 2, 2, 3, 0, 3, 3, 3, 3, 0},
                {0, 0, 0, 3, 0, 0, 0, 0, 2, 0},
                {0, 1, 1, 1, 1, 2, 2, 0, 2, 0},
                {0, 0, 0, 0, 0, 0, 2, 2, 4, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
            }
        };
        // Fresh arrays on every init, because search overwrites an item id with -1 once it is
        // taken.
        hiddenItems = new byte[][][]{
            {{5, 1, 3}, {1, 7, 0}, {8, 7, 1}},
            {{1, 8, 8}, {4, 7, 1}, {7, 1, 9}}
        };
        stageIndex = 0;
        row = entrance[0];
        column = entrance[1];
        facing = entrance[2];
        stepped = false;
        menuOpen = false;
        showingMessage = false;
        frame = 0;
    }

    /**
     * After this, tileAt, search and paintOverlay throw NullPointerException until init runs
     * again.
     */
    static void releaseResources() {
        floors = null;
        hiddenItems = null;
    }

    /**
     * Coordinates outside the grid read as wall (0), so tileAhead may look past the edge. For
     * example, four cells north of row 1 is row -3, which reads as 0.
     */
    private static int tileAt(int r, int c) {
        byte[][] grid = floors[stageIndex];
        if (r < 0 || c < 0 || r >= grid.length || c >= grid[r].length) {
            return 0;
        }
        return grid[r][c];
    }

    /**
     * The tile depth cells ahead of the player and side cells to the right (negative: left).
     */
    private static int tileAhead(int depth, int side) {
        // Facing east (1) gives right = 2 (south), so side -1 looks north. Example: facing north
        // at the entrance (8, 1), tileAhead(2, 0) reads (6, 1), which is wall.
        int right = (facing + 1) % 4;
        return tileAt(row + stepY[facing] * depth + stepY[right] * side, column + stepX[facing] * depth + stepX[right] * side);
    }

    /**
     * The tile under the player. It is 4 on the entrance or the stairs, which BattleScene's
     * encounter check reads.
     */
    static int currentTileIndex() {
        return tileAt(row, column);
    }

    /**
     * Keys: 0 forward, 2 back, 3 turn left, 1 turn right, -1 opens the party menu. Returns true only
     * when the player moved to another cell.
     */
    static boolean handleKey(int k) {
        // Text comes first: while a message shows, no key moves or turns the player.
        if (showingMessage) {
            TextScroller.dismissEndMark();
            return false;
        }
        if (menuOpen) {
            ChoiceMenu.handleKey(k);
            return false;
        }
        // Adding 3 mod 4 turns left without going negative, so north (0) becomes west (3).
        if (k == 3) {
            facing = (facing + 3) % 4;
        }
        if (k == 1) {
            facing = (facing + 1) % 4;
        }
        if (k == -1) {
            menuOpen = true;
            ChoiceMenu.setState(1, 10, 0, 1);
        }
        // Back keeps the facing and reverses the vector. Any non-wall tile (1 to 5) can be
        // entered. From the entrance facing north, forward reaches (7, 1), tile 3, while back
        // would reach (9, 1), a wall, and returns false.
        if (k == 0 || k == 2) {
            int step = k == 0 ? 1 : -1;
            if (tileAt(row + stepY[facing] * step, column + stepX[facing] * step) != 0) {
                row += stepY[facing] * step;
                column += stepX[facing] * step;
                stepped = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a step onto a special cell once: -1 floor 0's entrance, 1000 the stairs down, 2000
     * the stairs up.
     */
    static int pollEvent() {
        // Turns, menu keys and blocked steps leave stepped false, so they never trigger an event.
        if (!stepped) {
            return 0;
        }
        stepped = false;
        // Only tile 4 cells produce events. Tile 5 starts nothing here.
        if (currentTileIndex() != 4) {
            return 0;
        }
        // Floor 1's only tile 4 is its stairs at (8, 8), so any such step there leads up.
        if (stageIndex == 1) {
            return 2000;
        }
        // Floor 0 has two tile 4 cells: the entrance (8, 1) leads out, and (1, 8) leads down.
        if (row == entrance[0] && column == entrance[1]) {
            return -1;
        }
        return 1000;
    }

    /**
     * floor must be 0 or 1. stepped is not set here, so landing on the stairs reports nothing
     * until the player steps off and back on.
     */
    static void applyEvent(int floor) {
        stageIndex = floor;
        // The player arrives on the stairs that lead back to the floor just left.
        row = stairs[floor][0];
        column = stairs[floor][1];
        facing = stairs[floor][2];
    }

    /**
     * Advances the scroller each tick and hands keys back to the field once it is idle.
     */
    static void update() {
        if (showingMessage) {
            TextScroller.tick();
            if (TextScroller.isIdle()) {
                showingMessage = false;
            }
        }
    }

    static void animate() {
        frame++;
    }

    static void handleEvent(int menuIndex, int subState, int event, int extra1, int extra2) {
        // Any text still scrolling keeps the field in message mode, whatever the event.
        if (!TextScroller.isIdle()) {
            showingMessage = true;
        }
        if (event == -2) {
            menuOpen = false;
        } else if (menuIndex == 1 && event == 0) {
            // The scroller is reset before the search text goes in, so no earlier text shows with
            // it.
            TextScroller.reset();
            TextScroller.appendText(search());
            showingMessage = true;
            menuOpen = false;
        }
    }

    /**
     * Hands the item hidden in the player's cell to the first living member with room in the bag,
     * empties the cell, and returns the message to show.
     */
    private static String search() {
        byte[][] items = hiddenItems[stageIndex];
        for (int i = 0; i < items.length; i++) {
            // A cell matches on row and column. An id of -1 fails the >= 0 test, so a searched
            // cell falls through to the nothing-found message.
            if (items[i][0] == row && items[i][1] == column && items[i][2] >= 0) {
                // Members are tried in party order, skipping the dead and those whose ownedCount
                // has reached ownedItemCapacity. For example, member 0 at a full count passes the
                // item to member 1.
                for (int m = 0; m < PartyMember.partySize; m++) {
                    PartyMember member = PartyMember.party[m];
                    if (!member.dead && member.ownedCount < PartyMember.ownedItemCapacity) {
                        member.ownedItems[member.ownedCount] = items[i][2];
                        member.ownedCount++;
                        items[i][2] = -1;
                        // The item name is read back from the bag slot just filled.
                        return member.name + "找到了" + ItemTable.itemNames[member.ownedItems[member.ownedCount - 1]] + "。#";
                    }
                }
                // When nobody has room, the item stays in the cell and can be searched for again
                // later.
                return "背包装不下了。#";
            }
        }
        return "什么也没有找到。#";
    }

    /**
     * The corridor ahead, a few cells deep, in a viewSize square at (x, y).
     */
    static void drawBackground(Graphics g, int x, int y) {
        // Clears any translation, clips to the view square and shifts the origin there, so all
        // drawing below uses coordinates 0 to 127.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(x, y, viewSize, viewSize);
        g.translate(x, y);
        // Ceiling in the upper half and floor in the lower half. Walls are painted over both.
        g.setColor(0x303030);
        g.fillRect(0, 0, viewSize, viewSize / 2);
        g.setColor(0x5a4630);
        g.fillRect(0, viewSize / 2, viewSize, viewSize / 2);
        // Depth 0 is the player's own cell. d stops at 3 because viewEdges[d + 1] and tileAhead(d
        // + 1, ...) must stay within depth 4.
        for (int d = 0; d < 4; d++) {
            int near = viewEdges[d];
            int far = viewEdges[d + 1];
            // The floor of a quiet cell is blue, the Demon King's red.
            if (tileAhead(d, 0) >= 4) {
                g.setColor(tileAhead(d, 0) == 4 ? 0x3050c0 : 0xc03030);
                // Two triangles form the trapezoid of floor between the near and far boundaries.
                g.fillTriangle(near, viewSize - near, viewSize - near, viewSize - near, far, viewSize - far);
                g.fillTriangle(viewSize - near, viewSize - near, viewSize - far, viewSize - far, far, viewSize - far);
            }
            for (int side = -1; side <= 1; side += 2) {
                // Left-side x values are mirrored for the right side.
                int a = side < 0 ? near : viewSize - near;
                int b = side < 0 ? far : viewSize - far;
                // A wall beside depth d is a trapezoid from the near edge to the far edge on that
                // side.
                if (tileAhead(d, side) == 0) {
                    g.setColor(wallShades[d]);
                    g.fillTriangle(a, near, b, far, b, viewSize - far);
                    g.fillTriangle(a, near, a, viewSize - near, b, viewSize - far);
                } else if (tileAhead(d + 1, side) == 0) {
                    g.setColor(wallShades[d + 1]);
                    g.fillRect(Math.min(a, b), far, far - near, viewSize - 2 * far);
                }
            }
            // A wall straight ahead fills the square inside far, and break skips depths it hides.
            // From the entrance facing north this happens at d = 1, giving a square from 44 to 84
            // in 0x5a5a5a. With no wall within four cells, the far end shows only ceiling and
            // floor.
            if (tileAhead(d + 1, 0) == 0) {
                g.setColor(wallShades[d + 1]);
                g.fillRect(far, far, viewSize - 2 * far, viewSize - 2 * far);
                break;
            }
        }
        // Restores the untranslated origin and full-screen clip for the drawing that follows.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    static void paint(Graphics g, int x, int y) {
        // While a message shows, the text box at y 170 is drawn and the menu is not.
        drawBackground(g, x, y);
        PartyMember.drawPartyTabs(g, -1, -1);
        if (showingMessage) {
            TextScroller.paint(g, 0, 170);
            return;
        }
        if (menuOpen) {
            ChoiceMenu.paint(g);
        }
        ChoiceMenu.drawBackground(g);
    }

    /**
     * The floor's map: walls dark, floor grey, quiet cells blue, the Demon King's cell red, and the
     * player's cell blinking yellow with a line toward the facing.
     */
    static void paintOverlay(Graphics g, int x, int y) {
        // Clears any translation and clip left by earlier drawing, so x and y are screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        byte[][] grid = floors[stageIndex];
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                // Tile numbers must stay within 0 to 5 to index mapColours.
                g.setColor(mapColours[grid[r][c]]);
                g.fillRect(x + c * cellSize, y + r * cellSize, cellSize - 1, cellSize - 1);
            }
        }
        int centreX = x + column * cellSize + cellSize / 2;
        int centreY = y + row * cellSize + cellSize / 2;
        // Yellow on two frames of every four, so the player's cell blinks.
        if (frame % 4 < 2) {
            g.setColor(255, 255, 0);
            g.fillRect(x + column * cellSize, y + row * cellSize, cellSize - 1, cellSize - 1);
        }
        g.setColor(0);
        // A half-cell line toward the facing. Facing east, it runs 8 pixels right from the cell's
        // centre.
        g.drawLine(centreX, centreY, centreX + stepX[facing] * cellSize / 2, centreY + stepY[facing] * cellSize / 2);
    }
}
