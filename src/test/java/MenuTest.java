/*
 * Tests three menu entries on the one screen shared by the whole JVM. Each test first calls
 * Phone.toMenu, whose hideNotify puts the screen in state 4 with the menu up. It then picks an
 * item with Phone.select, which presses DOWN until menuIndex matches and then FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** The menu's Rank, Option and Help. */
public class MenuTest {
    StageScreen s;

    @Before
    public void menu() throws Exception {
        s = Phone.start();
        Phone.toMenu();
    }

    @Test
    public void rankShowsFiveRowsThenAnyKeyReturns() {
        Phone.select(2);
        assertEquals(14, s.getState());
        Phone.frames(1);
        for (int i = 0; i < 5; i++) {
            // Rows are 25 pixels apart from y 105, so rows 0 to 4 sit at 105, 130, 155, 180 and
            // 205, and the empty band at 230 shows there is no sixth.
            assertTrue("row " + i, Phone.shows(0xFFFFFF, 60, 105 + i * 25, 160, 12));
        }
        assertFalse(Phone.shows(0xFFFFFF, 60, 105 + 5 * 25, 160, 12));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, s.getState());
    }

    @Test
    public void optionsLeftTurnsSoundOnRightOff() {
        Phone.select(3);
        assertEquals(9, s.getState());
        Phone.press(Phone.key(Canvas.RIGHT));
        assertFalse(GameCanvas.soundOn);
        Phone.press(Phone.key(Canvas.LEFT));
        assertTrue(GameCanvas.soundOn);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, s.getState());
    }

    @Test
    public void helpShowsTheInstructionsAndReturnGoesBack() throws Exception {
        Phone.select(4);
        Phone.frames(1);
        Form shown = s.helpForm;
        assertTrue(Phone.showing(shown));
        assertEquals("Help", shown.getTitle());
        assertTrue(((StringItem) shown.get(0)).getText().startsWith("Instruction:"));
        // The form's commands are read by reflection from Displayable's declared getCommands, and
        // commandAction is then called directly with the first one, the way the host would on a
        // soft key.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command back = (Command) ((Vector) commands.invoke(shown)).elementAt(0);
        assertEquals("Return", back.getLabel());
        s.commandAction(back, shown);
        assertTrue(Phone.showing(s));
        assertEquals(4, s.getState());
    }
}
