// Stand-in for the VservManager ad SDK: it shows no ad. It only hands the MIDlet over to the
// game at start and ends the MIDlet at exit, as GameMIDlet expects.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    static boolean startMainApp;
    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
	this.midlet = midlet;
    }

    public void showAtStart() {
	startMainApp = true;
	((GameMIDlet)midlet).constructorMainApp();
	((GameMIDlet)midlet).startMainApp();
    }

    public void showAtEnd() {
	midlet.notifyDestroyed();
    }
}
