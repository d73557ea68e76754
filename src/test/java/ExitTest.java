/*
 * Choosing the title menu's LEFT entry destroys the MIDlet: Light.instance becomes null and
 * MIDletBridge keeps no context for it.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameDriver {
    @Test
    public void exitDestroysTheMidlet() {
        startGame();
        MIDlet midlet = Light.instance;
        press(LEFT, FIRE);
        assertNull(Light.instance);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
