import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, once per test JVM (surefire forks one
 * for each test class), and steps its StageScreen one frame at a time as its loop would.
 */
class Phone {
    /**
     * These are the key codes the tests send for the left and right soft keys.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static MIDlet midlet;
    static StageScreen screen;
    static Image image;
    static Graphics g;

    static StageScreen start() throws Exception {
        // Only the first call starts the emulator. Later calls return the same screen, so its
        // state carries over between the tests of one class.
        if (screen == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
            // Polls every 20 ms until the MIDlet exists and is showing its StageScreen.
            while ((midlet = MIDletBridge.getCurrentMIDlet()) == null
                    || !(Display.getDisplay(midlet).getCurrent() instanceof StageScreen)) {
                Thread.sleep(20);
            }
            screen = (StageScreen) Display.getDisplay(midlet).getCurrent();
            // The test paints the frames itself: stop the game loop and let its last frame end.
            screen.stopThread();
            Thread.sleep(300);
            // The off-screen image is 240x320, the field size the game draws for; shows() reads
            // its pixels.
            image = Image.createImage(240, 320);
            g = image.getGraphics();
        }
        return screen;
    }

    static int key(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.paint(g);
        }
    }

    /** A key pressed, one frame painted, then the key released. */
    static void press(int keyCode) {
        screen.keyPressed(keyCode);
        // One frame is painted between press and release so the game sees the key held for that
        // frame.
        screen.paint(g);
        screen.keyReleased(keyCode);
    }

    /** Paints frames until the screen is in the state, at most max frames; returns the frames. */
    static int until(int state, int max) {
        int n = 0;
        while (screen.getState() != state && n < max) {
            screen.paint(g);
            n++;
        }
        return n;
    }

    /** Whether a pixel of the colour lies in the rectangle of the last painted frame. */
    static boolean shows(int colour, int x, int y, int w, int h) {
        // The rectangle must lie inside the 240x320 image, or getRGB throws.
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // The alpha byte is masked off before comparing.
            if ((rgb[i] & 0xFFFFFF) == colour) return true;
        }
        return false;
    }

    /** Back to the menu the way the host does it: the screen is hidden. */
    static void toMenu() {
        screen.hideNotify();
    }

    static void select(int item) {
        // At most six DOWN presses; since the cursor wraps over the six items, any item can be
        // reached. Fire is pressed even if the item was not matched.
        for (int i = 0; i < 6 && screen.menuIndex != item; i++) {
            press(key(Canvas.DOWN));
        }
        press(key(Canvas.FIRE));
    }

    /** Whether the host shows the displayable within a second (setCurrent takes effect later). */
    static boolean showing(Displayable d) throws InterruptedException {
        for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(midlet).getCurrent() == d;
    }

    /** Whether the MIDlet told the host that it has ended (notifyDestroyed). */
    static boolean ended() throws Exception {
        // destroyed is a private field of the emulator's MIDlet class, so it is read by
        // reflection.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        return destroyed.getBoolean(midlet);
    }

    /** Menu Start, through loading and the stage intro, until the player has flown in. */
    static void newGame() {
        toMenu();
        select(0);
        // State 5 is play. After it, the test waits up to 50 frames for hero state 4.
        until(5, 100);
        for (int i = 0; i < 50 && GameCanvas.hero.state != 4; i++) {
            frames(1);
        }
    }
}
