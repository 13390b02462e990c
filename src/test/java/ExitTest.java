/*
 * Checks that menu item 5 ends the MIDlet: Phone.ended reads the destroyed flag, false before the
 * choice and true after.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu's Exit. */
public class ExitTest {

    @Test
    public void exitEndsTheMidletThroughTheEndAd() throws Exception {
        Phone.start();
        Phone.toMenu();
        assertFalse(Phone.ended());
        Phone.select(5);
        assertTrue(Phone.ended());
    }
}
