/*
 * Runs the title-side screens (splash, main menu, scrolling help text and a fixed info page) as
 * static state: update() advances them once per tick, paint() draws the current one and
 * handleKey() reacts to input. init() has to run first, because it stores the screen size, loads
 * the images and text arrays, and makes the menu the current screen. A screen change goes through
 * startTransition(). For twenty ticks the old screen stays visible while TileTransition covers it;
 * then currentScreen takes nextScreen and the tiles open for twenty more ticks, with keys ignored
 * throughout. The help screen passes control to GameWorld when its scroll ends or a key is
 * pressed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen
{

    /**
     * Screen ids are spaced by ten, but only their equality is tested, in the switches of update,
     * paint and handleKey.
     */
    final static int SCREEN_INFO = 30;
    final static int SCREEN_SPLASH = 0;
    final static int SCREEN_MENU = 10;
    final static int SCREEN_HELP = 20;

    /**
     * nextScreen holds the target chosen by startTransition until tick 20 of the transition copies
     * it into currentScreen.
     */
    static int currentScreen;
    static int nextScreen;

    /**
     * Counts ticks since startTransition: tick 0 closes the tiles, tick 20 swaps the screen and
     * opens them, and tick 40 ends the transition.
     */
    private static int transitionTick = 0;
    private static boolean transitioning = false;

    private static int selectedItem = 0;
    /**
     * Exactly four labels; handleKey wraps selectedItem modulo 4, so the count must match this
     * array.
     */
    private static String[] menuItems = {
        "\u5f00\u59cb\u65b0\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6",
        "\u5e2e\u52a9\u4fe1\u606f", "\u9000\u51fa\u6e38\u620f"};
    /**
     * Cycles through 0..5 while the menu is shown and pushes both arrows outward by that many
     * pixels.
     */
    private static int arrowOffset;

    private static String[] helpLines;

    private static String[] infoLines;

    /**
     * Pixels the help text has scrolled; startTransition resets it to 0 so the text starts again
     * from the top.
     */
    private static int scrollOffset;
    private static int screenWidth;
    private static int screenHeight;
    private static Image background;
    private static Image bottomBackground;
    private static Image logoImage;
    private static Image arrowLeft;
    private static Image arrowRight;
    private static Image[] borderImages;

    /**
     * The splash images are package-visible and are dropped together by unloadTitleImages.
     */
    static Image titleMark;
    static Image titleBanner;
    static Image splashLogo;

    static void update ()
    {
        switch (currentScreen)
        {
        case SCREEN_SPLASH:
        default:
            break;

        case SCREEN_MENU:
            // Cycles 0,1,2,3,4,5 and then 6 resets to 0, so the arrow motion repeats every six
            // ticks.
            arrowOffset = arrowOffset + 1;
            if (arrowOffset > 5)
            {
                arrowOffset = 0;
            }
            break;

        case SCREEN_HELP:
            // Scrolls one pixel per tick. The exact value 160 starts the GameWorld transition
            // once. Clamping to 161 keeps the offset there, so the equality test never fires
            // again.
            scrollOffset = scrollOffset + 1 * 1;
            if (scrollOffset == 160)
            {
                GameWorld.beginTransition(GameWorld.STATE_PALACE);
            }
            if (scrollOffset > 160)
            {
                scrollOffset = 161;
            }
            break;

        case SCREEN_INFO:
            break;
        }
        // Within a transition, advance() and the tick increment run on every tick, including the
        // three event ticks.
        if (transitioning)
        {
            if (transitionTick == 0)
            {
                TileTransition.close();
            }
            if (transitionTick == 20)
            {
                TileTransition.open();
                // By tick 20 every closing column has reached full size, so the screen swap
                // happens fully hidden behind black tiles.
                currentScreen = nextScreen;
            }
            if (transitionTick == 40)
            {
                transitioning = false;
            }
            TileTransition.advance();
            transitionTick = transitionTick + 1;
        }
    }

    /**
     * Only arms the transition; the TileTransition.close() call happens in the next update(), when
     * transitionTick is 0.
     */
    static void startTransition (int next)
    {
        transitionTick = 0;
        nextScreen = next;
        transitioning = true;
        scrollOffset = 0;
    }

    /**
     * Releases the menu images and help text but keeps the border images, arrows and info text, so
     * init must run again before the menu or help screen is painted.
     */
    static void clearScreenData ()
    {
        logoImage = null;
        background = null;
        helpLines = null;
        bottomBackground = null;
        unloadTitleImages();
    }

    static void paint (Graphics g)
    {
        // Small monospace is the default font; the menu branch switches to the large size for its
        // label.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (currentScreen)
        {
        case SCREEN_SPLASH:
            g.setColor(0xffffff);
            // The splash fills a fixed 176 by 208 area instead of using screenWidth and
            // screenHeight.
            g.fillRect(0, 0, 176, 208);
            g.drawImage(titleMark, 54, 120, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(titleBanner, 114, 100, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(splashLogo, 88, 40, Graphics.HCENTER | Graphics.TOP);
            break;

        case SCREEN_MENU:
            g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(logoImage, screenWidth / 2, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(bottomBackground, screenWidth / 2, 170, Graphics.HCENTER | Graphics.BOTTOM);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            // The label is drawn four times in black, shifted one pixel up, down, left and right,
            // and then in white on top, which gives outlined text 31 pixels above the bottom edge.
            g.setColor(0);
            g.drawString(menuItems[selectedItem], screenWidth / 2, screenHeight - 31 + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(menuItems[selectedItem], screenWidth / 2, screenHeight - 31 - 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(menuItems[selectedItem], screenWidth / 2 - 1, screenHeight - 31, Graphics.TOP | Graphics.HCENTER);
            g.drawString(menuItems[selectedItem], screenWidth / 2 + 1, screenHeight - 31, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawString(menuItems[selectedItem], screenWidth / 2, screenHeight - 31, Graphics.TOP | Graphics.HCENTER);
            // The arrows sit 45 pixels to either side of the centre, plus the animated
            // arrowOffset.
            g.drawImage(arrowLeft, screenWidth / 2 - 45 - arrowOffset, screenHeight - 25, Graphics.LEFT | Graphics.TOP);
            g.drawImage(arrowRight, screenWidth / 2 + 45 + arrowOffset, screenHeight - 25, Graphics.RIGHT | Graphics.TOP);
            break;

        case SCREEN_HELP:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            paintBorder(g);
            // The clip keeps the scrolling text inside the band from y=10 to screenHeight-10. Line
            // i has its bottom at 60 - scrollOffset + 13*i: at offset 0 the last line (i=16) sits
            // at 268, and at offset 160 it sits at 108.
            g.setClip(0, 10, screenWidth, screenHeight - 20);
            g.setColor(0xffffff);
            for (int i = 0; i < helpLines.length; i = i + 1)
            {
                g.drawString(helpLines[i], screenWidth / 2, 60 - scrollOffset * 1 + i * 13, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;

        case SCREEN_INFO:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            paintBorder(g);
            g.setColor(0xffffff);
            for (int i = 0; i < infoLines.length; i = i + 1)
            {
                // Info lines are stacked 13 pixels apart from y=12 and do not scroll.
                g.drawString(infoLines[i], screenWidth / 2, 12 + i * 13, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        default:
            break;
        }
        if (transitioning)
        {
            // Skips the tiles between startTransition and the next update, before close() has
            // reset the tile arrays.
            if (transitionTick > 0)
            {
                TileTransition.render(g);
            }
        }
    }

    /**
     * Fills the tan inner panel and draws corner image 0 at the top and image 1 at the bottom, on
     * both sides. It then builds each vertical edge bar from nested 8, 6, 3 and 1 pixel stripes of
     * changing colour.
     */
    static void paintBorder (Graphics g)
    {
        g.setColor(0xc69c6d);
        g.fillRect(10, 10, screenWidth - 20, screenHeight - 19);
        g.drawImage(borderImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(borderImages[1], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(borderImages[0], screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(borderImages[1], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(0);
        g.fillRect(1, 10, 8, screenHeight - 18);
        g.fillRect(screenWidth - 9, 10, 8, screenHeight - 18);
        g.setColor(0x754c23);
        g.fillRect(2, 10, 6, screenHeight - 18);
        g.fillRect(screenWidth - 8, 10, 6, screenHeight - 18);
        g.setColor(0xa67c51);
        g.fillRect(3, 10, 3, screenHeight - 18);
        g.fillRect(screenWidth - 7, 10, 3, screenHeight - 18);
        g.setColor(0xc69c6d);
        g.fillRect(4, 10, 1, screenHeight - 18);
        g.fillRect(screenWidth - 6, 10, 1, screenHeight - 18);
    }

    static void init (int screenw, int screenh)
    {
        screenWidth = screenw;
        screenHeight = screenh;
        // Prepares PartyMember's stat strings before any menu screen can be shown.
        PartyMember.buildStatStrings();
        currentScreen = SCREEN_MENU;
        borderImages = new Image[2];
        int i;
        try
        {
            for (i = 0; i < 2; i = i + 1)
            {
                // Loads /s0.png and /s1.png, the top and bottom corner images used by paintBorder.
                borderImages[i] = Image.createImage("/s" + i + ".png");
            }
            logoImage = Image.createImage("/logo.png");
            background = Image.createImage("/menuBg.png");
            bottomBackground = Image.createImage("/menuBg1.png");
            arrowLeft = Image.createImage("/ml.png");
            arrowRight = Image.createImage("/mr.png");
            titleMark = Image.createImage("/M.png");
            titleBanner = Image.createImage("/MB.png");
            splashLogo = Image.createImage("/splogo.png");
        }
        catch (Exception e)
        {
            // The first failing load skips all later loads, so those images stay null and only
            // this message is printed.
            System.out.println("menu.init()" + "   CreatImage error!");
        }

        transitioning = false;
        transitionTick = 0;
        // Seventeen lines at 13 pixels apart; the scroll distance of 160 in update decides how far
        // the text travels before the game starts.
        helpLines = new String[]
        {
            "    \u8fd9\u662f\u4e00\u4e2a\u5b89\u9759\u7965\u548c", // 0
            "\u7684\u5927\u9646\uff0c\u5343\u767e\u5e74\u6765\u8fd9\u91cc", // 1
            "\u51e0\u4e4e\u6ca1\u6709\u7eb7\u4e89\uff0c\u6240\u6709\u79cd", // 2
            "\u65cf\u4e4b\u95f4\u90fd\u975e\u5e38\u53cb\u597d\u3002\u4e0d", // 3
            "\u77e5\u4ec0\u4e48\u65f6\u5019\uff0c\u4e16\u754c\u4e0a\u7a81", // 4
            "\u7136\u51fa\u73b0\u4e00\u79cd\u53eb\u6076\u9b54\u7684\u751f", // 5
            "\u7269\uff0c\u4ed6\u4eec\u5bf9\u6240\u6709\u79cd\u65cf\u90fd", // 6
            "\u62b1\u6709\u654c\u610f\uff0c\u4e0d\u8fc7\u4ed6\u4eec\u7684", // 7
            "\u6d3b\u52a8\u662f\u6709\u5468\u671f\u6027\u7684\uff0c\u800c", // 8
            "\u4e0a\u4e00\u6b21\u6d3b\u52a8\u662f\u572810\u5e74\u524d", // 9
            "\u2026\u2026", // 10
            "     10\u5e74\u4ee5\u540e\u7684\u4e00\u5929\uff0c", // 11
            "\u4eba\u7c7b\u738b\u56fd\u7684\u5b88\u62a4\u5b9d\u77f3\u88ab", // 12
            "\u5168\u5927\u9646\u6709\u540d\u7684\u5b9d\u77f3\u5927\u76d7", // 13
            "\u5077\u8d70\u4e86\uff0c\u4e3a\u4e86\u627e\u56de\u5b9d\u77f3\uff0c", // 14
            "\u56fd\u738b\u53ec\u96c6\u9f50\u4e86\u7fa4\u81e3\u5546\u8bae", // 15
            "\u5bf9\u7b56\u3002", // 16
        };
        infoLines = new String[] {
            "\u786e\u5b9a\uff1a\u5de6\u8f6f\u4ef6", 
            "\u8fd4\u56de\uff1a\u53f3\u8f6f\u4ef6",
            "\u524d\u8fdb\uff1a\u65b9\u5411\u952e\u4e0a",
            "\u540e\u9000\uff1a\u65b9\u5411\u952e\u4e0b",
            "\u5de6\u53f3\u8f6c\uff1a\u65b9\u5411\u952e\u5de6\u53f3",
            "\u8ff7\u5bab\u4e2d\u5730\u56fe\uff1a\u6570\u5b57\u952e7",
            "\u83dc\u5355\uff1a\u53f3\u8f6f\u4ef6",
            "\u6e38\u620f\u5185\u8fdb\u5165\u6559\u5802\u8bb0\u5f55\u8fdb\u5ea6",
            "\u5ba2\u670d\u7535\u8bdd\uff1a",
            "010-00000000",
            "\u5ba2\u670dEMAIL\uff1a",
            "cs@publisher.example"
        };
    }

    static void handleKey (int key)
    {
        // Ignoring keys mid-transition stops a second startTransition from resetting the tick
        // while tiles are half drawn.
        if (transitioning)
        {
            return;
        }
        switch (currentScreen)
        {
        case SCREEN_SPLASH:
        default:
            break;

        case SCREEN_MENU:
            if (key == 1)
            {
                // Adding 4 before subtracting keeps the value non-negative: from item 0 the result
                // is (0+3)%4 = 3, the last item.
                selectedItem = (selectedItem + 4 - 1) % 4;
            }
            if (key == 2)
            {
                selectedItem = (selectedItem + 1) % 4;
            }
            // Key -1 confirms the choice. Item 1 enters the village when a save loads. Otherwise
            // it goes to the help screen like item 0, after resetting progress and rebuilding the
            // party.
            if (key == -1)
            {
                if (selectedItem == 0)
                {
                    startTransition(SCREEN_HELP);
                }
                if (selectedItem == 1)
                {
                    if (GameWorld.loadGame())
                    {
                        GameWorld.beginTransition(GameWorld.STATE_VILLAGE);
                    }
                    else
                    {
                        startTransition(SCREEN_HELP);
                        GameWorld.progress = 0;
                        PartyMember.initParty(screenWidth, screenHeight);
                    }
                }
                if (selectedItem == 2)
                {
                    startTransition(SCREEN_INFO);
                }
                if (selectedItem == 3)
                {
                    Light.exit();
                }
            }
            break;

        case SCREEN_HELP:
            // Any key skips the rest of the scroll and starts the palace state at once.
            GameWorld.beginTransition(GameWorld.STATE_PALACE);
            break;

        case SCREEN_INFO:
            // Either -1 or -2 returns to the menu; other keys are ignored here.
            if (key == -1 || key == -2)
            {
                startTransition(SCREEN_MENU);
            }
            break;
        }
    }

    /**
     * Drops the three splash images and asks the VM to collect garbage so their memory can be
     * reclaimed.
     */
    static void unloadTitleImages ()
    {
        titleMark = null;
        titleBanner = null;
        splashLogo = null;
        System.gc();
    }

}
