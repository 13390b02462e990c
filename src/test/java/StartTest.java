/*
 * Runs a_ to d_ in name order on the single MIDlet that Phone starts, so each test begins where
 * the previous one left the screen. b_ starts on the menu, and c_ and d_ run after a game has
 * begun.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, menu, new game and the host's destroyApp, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_startShowsLogoThenCoverThenMenuAndResumesWithoutAnotherAd() throws Exception {
        StageScreen s = Phone.start();
        assertTrue(VservManager.startMainApp);
        assertEquals(3, s.getState());
        boolean secondLogo = false;
        for (int i = 0; i < 60 && s.getState() == 3; i++) {
            Phone.frames(1);
            // A one-pixel column at x 120, from y 20 down 60 pixels, is scanned for the logo
            // colour on each frame while the state is 3.
            secondLogo |= Phone.shows(0xA02828, 120, 20, 1, 60);
        }
        assertTrue(secondLogo);
        assertEquals(11, s.getState());
        // Reset so the cover frame is painted at tick 0, where its prompt is expected.
        GameCanvas.frameTick = 0;
        Phone.frames(1);
        assertTrue("the cover's prompt", Phone.shows(0x00FF00, 0, 10, 240, 15));
        Phone.press('1');
        assertEquals(4, s.getState());

        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        assertSame(s, Display.getDisplay(Phone.midlet).getCurrent());
        // The loop is stopped again after startApp and given time to finish its frame, as
        // Phone.start does, so that the later tests alone paint frames.
        s.stopThread();
        Thread.sleep(300);
    }

    @Test
    public void b_menuCursorWrapsAndContinueWaitsForAGame() {
        StageScreen s = Phone.screen;
        assertEquals(0, s.menuIndex);
        Phone.press(Phone.key(Canvas.UP));
        // UP from the first item wraps to item 5, and DOWN wraps back to 0.
        assertEquals(5, s.menuIndex);
        Phone.press(Phone.key(Canvas.DOWN));
        assertEquals(0, s.menuIndex);
        Phone.select(1);
        Phone.frames(5);
        assertEquals("Continue is greyed before a game", 4, s.getState());
    }

    @Test
    public void c_startLoadsStepByStepThenStageOneIntroThenPlay() {
        StageScreen s = Phone.screen;
        Phone.toMenu();
        Phone.select(0);
        Phone.until(2, 20);
        int loading = Phone.until(13, 30);
        assertEquals("one load step a frame, then one to leave", 14, loading);
        assertNotNull(s.burstSprite);
        assertNotNull(s.player);
        assertTrue(Phone.until(7, 20) < 20);
        Phone.frames(1);
        assertEquals(0, GameCanvas.stageIndex);
        assertTrue(Phone.until(5, 30) < 30);
        // The stage number stays 0 through the intro and becomes 1 only once play begins.
        assertEquals(1, GameCanvas.stageIndex);
        Phone.frames(1);
        assertTrue("the HP bar", Phone.shows(0xFF0027, 37, 8, 60, 3));

        Phone.toMenu();
        Phone.select(1);
        assertTrue("Continue after a game", Phone.until(5, 20) < 20);
    }

    @Test
    public void d_hostDestroyAppEndsTheMidletThroughTheEndAd() throws Exception {
        assertFalse(Phone.ended());
        // The stub's showAtEnd calls notifyDestroyed, which sets the flag that Phone.ended reads.
        MIDletBridge.getMIDletAccess(Phone.midlet).destroyApp(true);
        assertTrue(Phone.ended());
    }
}
