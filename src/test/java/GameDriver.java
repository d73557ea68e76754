/*
 * Test helpers that launch the emulator headless, poll the game's static state, read private
 * fields by reflection and feed keys through DisplayAccess. Every press first waits for screen
 * transitions to end. Battle rolls are fixed by replacing BattleScene.random. loadSave, enterCave,
 * walk, choose and endRound chain these into routes from the title to the village, the cave and
 * battles.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the game in MicroEmulator's headless host inside this JVM, as the emulator starts it, and
 * plays it through GameWorld's key codes. The scenes keep static state, so each test class gets a
 * JVM of its own (surefire reuseForks=false).
 */
abstract class GameDriver {
    static final int UP = GameWorld.KEY_UP;
    static final int DOWN = GameWorld.KEY_DOWN;
    static final int LEFT = GameWorld.KEY_LEFT;
    static final int RIGHT = GameWorld.KEY_RIGHT;
    static final int FIRE = GameWorld.KEY_FIRE;
    static final int SOFT_RIGHT = GameWorld.KEY_SOFT_RIGHT;
    /**
     * 55 is the character code of '7', the code MIDP uses for number key 7.
     */
    static final int KEY_7 = 55;

    /**
     * Set by startGame; key needs it.
     */
    static DisplayAccess display;

    static void launch() {
        System.setProperty("java.awt.headless", "true");
        // Keeps record stores in memory, so each JVM starts with an empty store. The game is
        // loaded through the system class loader, so the static fields read here are the game's
        // own.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Light"});
    }

    /** Starts the game and waits for the title menu. */
    static void startGame() {
        launch();
        waitFor(() -> GameWorld.state == 60 && MenuScreen.currentScreen == 10);
        // Light.instance exists only once the title is up, which is why this follows the wait.
        display = MIDletBridge.getMIDletAccess(Light.instance).getDisplayAccess();
    }

    static void waitFor(BooleanSupplier condition) {
        // Fails the test after 30 seconds instead of hanging, polling every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so an interrupt fails the test.
            throw new IllegalStateException(e);
        }
    }

    /** Waits until no screen transition runs, then presses each key, a frame and a bit apart. */
    static void press(int... keys) {
        for (int key : keys) {
            // Checks both GameWorld's and MenuScreen's transition flags, so each key reaches a
            // settled screen. The 100 ms pause after it gives the game a frame to act.
            waitFor(() -> !(Boolean) get(GameWorld.class, "transitioning") && !(Boolean) get(MenuScreen.class, "transitioning"));
            key(key);
            sleep(100);
        }
    }

    /** Hands the key to the emulator, which delivers it on its event thread, and waits for that. */
    static void key(int code) {
        display.keyPressed(code);
        CountDownLatch delivered = new CountDownLatch(1);
        // The runnable is queued behind the key event, so the latch reaching zero means the key
        // has been handled.
        display.getDisplay().callSerially(delivered::countDown);
        // A destroyed MIDlet's display no longer delivers anything.
        waitFor(() -> delivered.getCount() == 0 || Light.instance == null);
    }

    /** Waits for the state and for the transition into it to end. */
    static void arrive(int state) {
        waitFor(() -> GameWorld.state == state && !(Boolean) get(GameWorld.class, "transitioning"));
    }

    /** Presses fire until the text on screen has all been read. */
    static void readText() {
        // Presses at least once. The final pause lets the scroller's idle state settle into the
        // next screen.
        do {
            press(FIRE);
        } while (!TextScroller.isIdle());
        sleep(200);
    }

    /** Whether the text box holds a line with the text. */
    static boolean shows(String text) {
        // Empty rows of lines may be null.
        for (String line : (String[]) get(TextScroller.class, "lines")) {
            if (line != null && line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void waitForText(String text) {
        waitFor(() -> shows(text));
    }

    /**
     * Reads static fields only, opening private ones with setAccessible. Reflection failures
     * become unchecked and fail the test.
     */
    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int getInt(Class<?> owner, String name) {
        // The field must be an int, or the cast throws.
        return (Integer) get(owner, name);
    }

    /** Makes every roll of BattleScene.random come out as value. */
    static void rolls(int value) {
        // Only the no-argument nextInt is overridden, so only rolls drawn through it are fixed.
        BattleScene.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /**
     * Writes a save with GameWorld.saveGame from the title's party after setUp has changed it (on a
     * fresh store, the first save must report success), then loads it from the title menu: the
     * village opens.
     */
    static void loadSave(int progress, Runnable setUp) {
        GameWorld.progress = progress;
        // Two members from progress 40 on, matching the village and cave routes.
        PartyMember.partySize = progress >= 40 ? 2 : 1;
        setUp.run();
        assertTrue(GameWorld.saveGame());
        // Resets the title's party after saving, so the changes from setUp reach the game only by
        // loading the save.
        PartyMember.initParty(GameWorld.screenWidth, GameWorld.screenHeight);
        // RIGHT, then FIRE, picks the title's load entry.
        press(RIGHT, FIRE);
        arrive(40);
    }

    /** Scrolls the village by the keys, waiting for each scroll to end. */
    static void scrollVillage(int... keys) {
        for (int key : keys) {
            press(key);
            waitFor(() -> !(Boolean) get(VillageScene.class, "scrolling"));
        }
    }

    /** Presses fire until the shop's message has gone. */
    static void answer() {
        // Loops rather than pressing once, since a shop message may take several presses.
        while ((Boolean) get(ShopScreen.class, "dialogActive")) {
            press(FIRE);
        }
    }

    /** From the village at progress 40 or more: the world map, then the cave. */
    static void enterCave() {
        // SOFT_RIGHT leaves the village for the world map (state 30), and FIRE there enters the
        // cave (state 10).
        press(SOFT_RIGHT);
        arrive(30);
        press(FIRE);
        arrive(10);
    }

    /** Walks in the cave: F forward, B back, L turn left, R turn right. */
    static void walk(String path) {
        for (char step : path.toCharArray()) {
            // Any character other than F, B or L turns right.
            press(step == 'F' ? UP : step == 'B' ? DOWN : step == 'L' ? LEFT : RIGHT);
        }
    }

    static Enemy[] enemies() {
        return (Enemy[]) get(BattleScene.class, "enemies");
    }

    /** Waits until the battle asks the next living member for an action, then presses the keys. */
    static void choose(int... keys) {
        // Also returns once the state has left 20, so a test does not hang when the battle ended
        // earlier than expected.
        waitFor(() -> GameWorld.state != 20 || getInt(BattleScene.class, "menuState") == 20 && !(Boolean) get(BattleScene.class, "menuOpen"));
        press(keys);
    }

    /** Waits until the round has run and the members choose again, or the battle has ended. */
    static void endRound() {
        // Two waits in sequence: first for menuState 70 while the round runs, then for the next
        // choice (menuState 20), battleState 30, or a state other than 20.
        waitFor(() -> getInt(BattleScene.class, "menuState") == 70);
        waitFor(() -> GameWorld.state != 20 || getInt(BattleScene.class, "menuState") == 20 || getInt(BattleScene.class, "battleState") == 30);
    }
}
