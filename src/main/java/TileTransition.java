/*
 * Draws black squares over a grid of six 32-pixel columns by eight rows that either grow to cover
 * the screen (close) or shrink away (open). Every tile in a column shares one size, so the effect
 * sweeps column by column. close() or open() resets the per-column state, advance() steps it once
 * per call and render() paints it; the caller decides when each runs.
 */
import javax.microedition.lcdui.Graphics;

class TileTransition
{
    private static final int TILE_SIZE = 32;
    private static final int TILE_COUNT = 6;
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 208;

    private static final int STEP = 1;
    /**
     * Per-tick change in fade: a column goes from 0 to the 255 cap in ten ticks (10*28 = 280,
     * clamped).
     */
    private static final int FADE_STEP = 28;
    private static final int ORIGIN = 0;

    /**
     * Each array is indexed by column, not by tile.
     */
    private static int[] tileSizes = new int[TILE_COUNT];
    private static int[] tileTimers = new int[TILE_COUNT];
    private static int[] tileFade = new int[TILE_COUNT];
    private static int[] tileX = {
        0, TILE_SIZE, TILE_SIZE, 0
    };
    private static int[] tileY = {
        0, 0, SCREEN_HEIGHT, SCREEN_HEIGHT
    };
    private static boolean opening = true;

    public static void prepare ()
    {
    }

    public static void advance ()
    {
        int i;
        if (opening)
        {
            for (i = 0; i < TILE_COUNT; i = i + 1)
            {
                tileTimers[i] = tileTimers[i] + STEP;
                // Negative timers delay a column's start. The size follows the fade, so one tick
                // into opening the fade is 227 and the size is 32*227/255 = 28.
                if (tileTimers[i] > 0)
                {
                    tileFade[i] = 255 - tileTimers[i] * FADE_STEP;
                    if (tileFade[i] < 0)
                    {
                        tileFade[i] = 0;
                    }
                    tileSizes[i] = TILE_SIZE * tileFade[i] / 255;
                }
            }
        }
        else
        {
            // When closing, column i waits 6-i ticks, so the rightmost column starts growing first
            // and the leftmost last.
            for (i = 0; i < TILE_COUNT; i = i + 1)
            {
                tileTimers[i] = tileTimers[i] + STEP;
                if (tileTimers[i] > 0)
                {
                    tileFade[i] = tileTimers[i] * FADE_STEP;
                    if (tileFade[i] > 255)
                    {
                        tileFade[i] = 255;
                    }
                    tileSizes[i] = TILE_SIZE * tileFade[i] / 255;
                }
            }
        }
    }

    public static void render (Graphics g)
    {
        int row;
        int col;
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Removes any existing translation so that the tile positions below are absolute screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        for (row = 0; row < 8; row = row + 1)
        {
            for (col = 0; col < TILE_COUNT; col = col + 1)
            {
                if (tileFade[col] == 0)
                {
                    g.translate(TILE_SIZE, 0);
                }
                else
                {
                    // The clip is a centred square of the column's current size, so filling the
                    // whole column only shows that square.
                    g.setClip((TILE_SIZE - tileSizes[col]) / 2,
                              (TILE_SIZE - tileSizes[col]) / 2,
                              tileSizes[col], tileSizes[col]);
                    g.setColor(0);
                    g.fillRect(0, 0, TILE_SIZE, SCREEN_HEIGHT);
                    g.translate(TILE_SIZE, 0);
                }
            }
            g.translate(0, TILE_SIZE);
            // After each row, move down 32 pixels and back to the left edge.
            g.translate(-g.getTranslateX(), 0);
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public static void open ()
    {
        int i;
        opening = true;
        for (i = 0; i < TILE_COUNT; i = i + 1)
        {
            tileFade[i] = 255;
            // Opening starts every column fully covered and delays column i by i ticks, so the
            // squares shrink from left to right.
            tileTimers[i] = -i * STEP;
            tileSizes[i] = TILE_SIZE;
        }
    }

    public static void close ()
    {
        int i;
        opening = false;
        for (i = 0; i < TILE_COUNT; i = i + 1)
        {
            tileFade[i] = 0;
            tileTimers[i] = -(TILE_COUNT - i) * STEP;
            tileSizes[i] = 0;
        }
    }
}
