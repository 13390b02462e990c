import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet{
    static final int defaultMode = 1;
    public Display display;
    private StageScreen mainScreen;
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;
    protected void destroyMainApp (boolean p_unconditional) {
	// Exit always goes through the end ad.
	showEndAd();
    }
    //display the end ad
    public void showEndAd(){
	configHashTable = new Hashtable();
	configHashTable.put("appId", "YOUR_APP_ID");
	new VservManager(this, configHashTable).showAtEnd();
    }
    protected void pauseMainApp () {
	mainScreen.stopThread(); //pause thread
	mainScreen.stopSound(); //stop sound
    }
    protected void startMainApp () {
	display = Display.getDisplay(this);
	try {
	    //init mainScreen varible
	    if (mainScreen == null) {
		mainScreen = new StageScreen(this);
	    }
	    mainScreen.startThread(); //continue thread
	    display.setCurrent(mainScreen); //set display
	} catch (Exception e) {
	    throw new RuntimeException(e.toString());
	}
    }
    
    protected void pauseApp () {

	//main app not started yet, nothing to pause
	if (!VservManager.startMainApp){
	    return;
	} 

	pauseMainApp();
    }
    
    protected void destroyApp (boolean p_unconditional) {
	destroyMainApp(p_unconditional);
    }
    public void constructorMainApp(){
	display = null;
	mainScreen = null;
    }

    protected void startApp () {
	//second run time, should not trigger show ad
	if (VservManager.startMainApp) {
	    startMainApp();
	    return;
	}
 	
	// Guards against a second start-up ad request while the first is still pending; the flag is
	// never cleared here, so later startApp calls rely on VservManager.startMainApp instead.
	if (isStartInstanceRunning) return;
	isStartInstanceRunning = true;
	configHashTable = new Hashtable();
	//vserv application identity
	configHashTable.put("appId","YOUR_APP_ID");
	new VservManager(this, configHashTable).showAtStart();
    }

}
