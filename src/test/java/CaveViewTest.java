import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Samples painted pixels. Facing north from the entrance, the wall two cells ahead shows at depth
 * shade 0x5a5a5a. Turning east puts wall at (8, 2) directly ahead, so the nearer shade 0x7a7a7a
 * fills the centre. KEY_7 shows the map over the view and hides it again.
 */
public class CaveViewTest extends GameDriver {
    /**
     * Paints the whole canvas into an off-screen image, then reads one pixel with the alpha byte
     * masked off.
     */
    static int pixel(int x, int y) {
        Image screen = Image.createImage(GameWorld.screenWidth, GameWorld.screenHeight);
        Light.instance._thaGameCanvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void viewShowsTheWallAheadAndKey7TogglesTheMap() {
        startGame();
        loadSave(40, () -> { });
        enterCave();
        // Facing north from the entrance: the wall two cells ahead fills the view's centre.
        assertEquals(0x5a5a5a, pixel(88, 104));
        press(RIGHT);
        assertEquals(0x7a7a7a, pixel(88, 104));
        press(KEY_7);
        assertTrue(Light.instance._thaGameCanvas.showOverlay);
        // On the map, drawn at (0, 16) in 16-pixel cells: the top-left cell is wall, the cell north
        // of the entrance floor.
        assertEquals(0x202020, pixel(5, 21));
        assertEquals(0xc0c0c0, pixel(21, 16 + 7 * 16 + 5));
        press(KEY_7);
        assertFalse(Light.instance._thaGameCanvas.showOverlay);
        assertEquals(0x7a7a7a, pixel(88, 104));
    }
}
