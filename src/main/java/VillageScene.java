/*
 * Runs the town screen, where six shops sit on a ring that the player slides through one slot at a
 * time. All state is static: init loads images and resets flags, handleKey starts a slide, opens
 * the menu or leaves, update advances the slide and the text box, and paint draws from the same
 * fields. While a message shows, keys only dismiss it; while the menu is open, keys go to
 * ChoiceMenu, and its choices come back through handleEvent as GameWorld transitions.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class VillageScene
{
    private static int scrollOffset;
    private static Image background;
    private static boolean scrolling;
    private static boolean inDialog;
    private static boolean showingMessage;
    private static int scrollSpeed;
    static int selectedIndex;
    private static int counter;
    private static final int DEFAULT_SLOT_WIDTH = 88;
    private static final int DEFAULT_SLOT_HEIGHT = 108;
    private static int slotWidth;
    private static int slotHeight;
    private static Image shopImages[];
    private static final int SHOP_COUNT = 6;
    private static String shopNames[];
    private static int screenHeight;
    private static int screenWidth;

    /**
     * Queues the town greeting only when GameWorld.progress is exactly 10, and raises
     * showingMessage so that keys dismiss the text instead of moving.
     */
    static void showIntro()
    {
        if(GameWorld.progress == 10)
        {
            showingMessage = true;
            TextScroller.appendText("\u8FD9\u91CC\u662F\u738B\u56FD\u7684\u5E02\u9547\uFF0C\u5F88\u591A\u5192\u9669\u8005\u90FD\u805A\u96C6\u5728\u8FD9\u91CC\uFF0C\u4ED6\u4EEC\u90FD\u662F\u4E3A\u4E86\u5230\u4E0D\u8FDC\u5904\u7684\u5973\u795E\u8FF7\u5BAB\u63A2\u9669\u3002#\u91CC\u6602\uFF1A\u6885\u4E3D\u5C14\u548C\u9686\u9053\u5E94\u8BE5\u5728\u9152\u9986\u91CC\u5427\u3002#");
        }
    }

    static void releaseImages()
    {
        shopImages = null;
    }

    static void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setFont(Font.getFont(32, 0, 8));
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Background tiles repeat every 176 pixels, which is two slots; the 88-pixel shift on even
        // indices keeps the scenery in step with the selected shop, and the scroll term slides it
        // along with the shops.
        for(int i = 0; i < 3; i++)
            g.drawImage(background, (i - 1) * 176 - (selectedIndex % 2 - 1) * 88 - scrollSpeed * scrollOffset, 48, 20);

        // Draws four shops starting from selectedIndex - 1 at 88-pixel steps, anchored bottom
        // centre, so the selected one sits at x 88 under its name; adding the array length keeps
        // the index positive when selectedIndex is 0.
        for(int i = 0; i < 4; i++)
            g.drawImage(shopImages[((selectedIndex - 1) + i + shopImages.length) % shopImages.length], i * 88 - scrollSpeed * scrollOffset, 108, 33);

        g.setColor(255, 255, 255);
        if(!scrolling)
            g.drawString(shopNames[selectedIndex], 88, 109, 17);
        // The text box replaces the menu: returning here skips both ChoiceMenu calls.
        if(showingMessage)
        {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            TextScroller.paint(g, 0, 170);
            return;
        }
        if(inDialog)
            ChoiceMenu.paint(g);
        ChoiceMenu.drawBackground(g);
    }

    static void init(int w, int h)
    {
        counter = 0;
        showingMessage = false;
        inDialog = false;
        screenWidth = w;
        screenHeight = h;
        shopImages = new Image[SHOP_COUNT];
        try
        {
            background = Image.createImage("/vb.png");
            for(int i = 0; i < SHOP_COUNT; i++)
                shopImages[i] = Image.createImage((new StringBuffer()).append("/c").append(i).append(".png").toString());

        }
        catch(Exception e)
        {
            System.out.println("village.init()   CreatImage error!");
        }
        shopNames = (new String[] {
            "\u9152\u5427", "\u51B6\u70BC\u5C4B", "\u6751\u95E8", "\u9053\u5177\u5E97", "\u6559\u5802", "\u88C5\u5907\u5E97"
        });
        selectedIndex = 0;
        scrollOffset = 0;
        slotWidth = DEFAULT_SLOT_WIDTH;
        slotHeight = DEFAULT_SLOT_HEIGHT;
        showIntro();
        ChoiceMenu.setState(0, 40, 0, 0);
    }

    static void handleKey(int k)
    {
        if(showingMessage)
        {
            TextScroller.dismissEndMark();
            return;
        }
        if(inDialog)
        {
            ChoiceMenu.handleKey(k);
            return;
        }
        // Key 1 and key 3 start a slide left or right; keys are ignored while a slide is under
        // way, so each slide ends on a whole slot.
        if(k == 1 && !scrolling)
        {
            scrollOffset = 0;
            scrolling = true;
            scrollSpeed = -11;
        }
        if(k == 3 && !scrolling)
        {
            scrollOffset = 0;
            scrolling = true;
            scrollSpeed = 11;
        }
        // Opens the menu; it then takes all keys until event -2 closes it.
        if(k == -1)
        {
            inDialog = true;
            ChoiceMenu.setState(0, 40, 0, 0);
        }
        // Event -2 outside the menu leaves the town for the world map.
        if(k == -2)
            GameWorld.beginTransition(GameWorld.STATE_WORLD_MAP);
    }

    static void update()
    {
        if(showingMessage)
        {
            TextScroller.tick();
            if(TextScroller.isIdle())
                showingMessage = false;
        }
        if(scrolling)
        {
            // At 11 pixels per update a slide takes 8 updates, because 8 × 11 = 88 reaches the
            // slot width.
            scrollOffset++;
            // one slot scrolled: step the selection and wrap around
            if(Math.abs(scrollOffset * scrollSpeed) >= DEFAULT_SLOT_WIDTH)
            {
                scrollOffset = 0;
                scrolling = false;
                // A negative speed moves the shops right and brings the left neighbour to the
                // centre, so the selection drops; from 0 it wraps to 5.
                if(scrollSpeed < 0)
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = 5;
                }
                if(scrollSpeed > 0)
                {
                    selectedIndex++;
                    if(selectedIndex >= SHOP_COUNT)
                        selectedIndex = 0;
                }
            }
        }
    }

    static void handleEvent(int menuIndex, int subState, int event, int extra1, int extra2)
    {
        // If text is still queued when a menu event arrives, the text box is raised again.
        if(!TextScroller.isIdle())
            showingMessage = true;
        if(menuIndex == 0 && event == 0)
        {
            // Selections 0 to 5 map to the tavern, blacksmith, world map, item shop, church and
            // equipment shop scenes.
            if(selectedIndex == 2)
                GameWorld.beginTransition(GameWorld.STATE_WORLD_MAP);
            if(selectedIndex == 0)
                GameWorld.beginTransition(GameWorld.STATE_TAVERN);
            if(selectedIndex == 1)
                GameWorld.beginTransition(GameWorld.STATE_BLACKSMITH);
            if(selectedIndex == 3)
                GameWorld.beginTransition(GameWorld.STATE_ITEM_SHOP);
            if(selectedIndex == 4)
                GameWorld.beginTransition(GameWorld.STATE_CHURCH);
            if(selectedIndex == 5)
                GameWorld.beginTransition(GameWorld.STATE_EQUIPMENT_SHOP);
            return;
        }
        if(event == -2)
            inDialog = false;
        else
        if(menuIndex == 0 && event == 3)
        {
            // Menu event 3 answers with a message and closes the menu, so the next key dismisses
            // the text instead of reaching ChoiceMenu.
            TextScroller.appendText("\u4F60\u8FD8\u6CA1\u6709\u5B66\u4F1A\u9B54\u6CD5\u3002");
            showingMessage = true;
            inDialog = false;
        }
    }

}
