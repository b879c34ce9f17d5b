package unnamed;

import telnetra.Telnetra;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * If the logo fails to load, paint draws nothing.
 */
public final class SplashCanvas extends Canvas implements Runnable {
    private static Image logo = null;

    private Telnetra midlet;
    private Thread thread = null;

    public SplashCanvas(Telnetra midletArg) {
	super();
	this.midlet = midletArg;
	thread = new Thread(this);

	try {
	    logo = Image.createImage("/jglogo.png");
	} catch (IOException ignored) {
	};
    }

    public final void paint(Graphics gArg) {
	if (logo != null) {
	    gArg.setColor(0);
	    gArg.fillRect(0, 0, this.getWidth(), this.getHeight());
	    gArg.drawImage(logo, this.getWidth() / 2 - logo.getWidth() / 2, this.getHeight() / 2 - logo.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	}
	// Loading starts only after the splash has been painted once; later paints start nothing.
	if (thread != null) {
	    thread.start();
	    thread = null;
	}
    }

    public final void run() {
	// Reading the font size loads the stored settings before anything else uses them.
	new Fonts((byte) Settings.getFontSize());
	new Icons();
	Display display = Display.getDisplay(this.midlet);
	ColorTheme.applyColorTheme(display, new Colors());
	try {
	    Thread.sleep(200L);
	} catch (InterruptedException e) {
	}
	this.midlet.initControllers();
    }
}
