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
	private static ErrorScreen errorScreen = null;
	private static MainCanvas mainCanvas = null;
	
	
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
    * Creates the controller and the error screen. getErrorScreen returns null until this has
    * run.
    */
   public final void initControllers() {
	   	
		Display display = Display.getDisplay(this);
	   	controller = new GaduController();
	   	errorScreen = new ErrorScreen(display);
		controller.showMain();
		
	}
   
	public final void pauseApp() {}

	public final void startApp() throws MIDletStateChangeException{
		
		// mainCanvas doubles as a first-start flag. Only the first startApp shows the splash; a
		// resume after pause goes straight to the main screen.
		if (mainCanvas == null){
			midlet = this;
			mainCanvas = new MainCanvas(Display.getDisplay(this));
			SplashCanvas splash = new SplashCanvas(this);
			mainCanvas.setDisplayable(splash);
		}else{
			controller.showMain();
		}
	}
    
	public static final ErrorScreen getErrorScreen(){
		return errorScreen;
	}
}
