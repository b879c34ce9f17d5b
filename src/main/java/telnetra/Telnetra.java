package telnetra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ErrorScreen;
import unnamed.GaduController;
import unnamed.MainCanvas;
import unnamed.Settings;
import unnamed.SplashCanvas;

/**
 * Main MIDlet. The static fields hold the single running instance and its shared objects, so other
 * classes can reach them through the static getters.
 */
public class Telnetra extends MIDlet {	
	
	private static GaduController controller = null;
	private static MIDlet midlet = null; 
	private static ErrorScreen screenManager = null;
	private static MainCanvas navigator = null;
	
	
	public static final MIDlet getMidlet(){
		return midlet;
	}
	
	/**
	 * The settings store is reset before the controller shuts down. Clearing midlet makes
	 * getMidlet return null after exit.
	 */
	public final void destroyApp(boolean unconditional)  throws MIDletStateChangeException {
		Settings.resetStore();
		if(controller!=null) {
			controller.shutdown();
			controller=null;
		}
		midlet = null;
	}

   /**
    * Creates the controller and the screen manager. getScreenManager returns null until this has
    * run.
    */
   public final void initControllers() {
	   	
		Display display = Display.getDisplay(this);
	   	controller = new GaduController();
	   	screenManager = new ErrorScreen(display);
		controller.showMain();
		
	}
   
	public final void pauseApp() {}

	public final void startApp() throws MIDletStateChangeException{
		
		// navigator doubles as a first-start flag. Only the first startApp shows the splash; a
		// resume after pause goes straight to the main screen.
		if (navigator == null){
			midlet = this;
			navigator = new MainCanvas(Display.getDisplay(this));
			SplashCanvas splash = new SplashCanvas(this);
			navigator.setDisplayable(splash);
		}else{
			controller.showMain();
		}
	}
    
	public static final ErrorScreen getScreenManager(){
		return screenManager;
	}
}
