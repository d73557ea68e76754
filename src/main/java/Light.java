/*
 * MIDlet entry point: startApp puts the GameWorld canvas on screen and starts its thread, and the
 * static exit lets other code end the application through the saved instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Light extends MIDlet
{
    GameWorld _thaGameCanvas = GameWorld.create();
    static Light instance;

    public Light()
    {
        instance = this;
    }

    public void destroyApp(boolean flag)
    {
    }

    public void pauseApp()
    {
    }

    public static void exit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(_thaGameCanvas);
        _thaGameCanvas.startThread();
    }
}
