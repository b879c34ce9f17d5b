/*
 * The single drawing surface shared by all menu screens: it paints the current screen, forwards
 * key presses and releases to it, and swaps each screen's commands onto itself. setScreen makes a
 * screen current and active, while setDisplayable hands the display to some other Displayable and
 * leaves no current screen. The constructor publishes the instance and Display statically, so it
 * must run before any screen is built.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
    public MenuScreen currentScreen = null;
    private static MainCanvas instance = null;
    private int commandIndex = 0;
    private static Display display = null;

    public MainCanvas(Display displayArg) {
	super();
	display = displayArg;
	instance = this;
    }

    public final void paint(Graphics gArg) {
	if (this.currentScreen != null)
	    this.currentScreen.draw(gArg);
    }

    public static final MainCanvas getInstance() {
	return instance;
    }

    /**
     * activate screen
     */
    public final void setScreen(MenuScreen newScreen) {
	// With no current screen the canvas is not showing, so it is put on the display first; this is
	// also the path back after setDisplayable.
	if (this.currentScreen == null) {
	    display.setCurrent(this);
	    newScreen.needsRedraw = true;
	}
	// This must come before currentScreen changes, because it removes the old screen's commands.
	this.addScreenCommands(newScreen);
	if (this.currentScreen != null)
	    this.currentScreen.setActive(false);
	this.currentScreen = newScreen;
	this.currentScreen.needsRedraw = true;
	this.currentScreen.setActive(true);
	this.repaint();
    }

    public final void addScreenCommands(MenuScreen screenArg) {
	// The removal uses the current screen, not the argument, so the old screen's commands go
	// before the new ones are added.
	this.removeScreenCommands(this.currentScreen);
	Command[] commands = screenArg.getCommands();
	for (commandIndex = 0; commandIndex < commands.length; ++commandIndex)
	    this.addCommand(commands[commandIndex]);
	this.setCommandListener(screenArg.getCommandListener());
    }

    public final void removeScreenCommands(MenuScreen screenArg) {
	if (screenArg != null) {
	    Command[] commands = screenArg.getCommands();
	    for (commandIndex = 0; commandIndex < commands.length; ++commandIndex)
		this.removeCommand(commands[commandIndex]);
	}
    }

    public final void setDisplayable(Displayable screen) {
	this.removeScreenCommands(this.currentScreen);
	if (currentScreen != null)
	    currentScreen.setActive(false);
	// Nulling the screen stops paint and key forwarding and makes the next setScreen call
	// display.setCurrent again.
	this.currentScreen = null;
	display.setCurrent(screen);
    }

    public final void keyPressed(int keyArg) {
	if (this.currentScreen != null)
	    this.currentScreen.keyPressed(keyArg);
    }

    public final void keyReleased(int keyArg) {
	if (this.currentScreen != null)
	    this.currentScreen.keyReleased(keyArg);
    }

    public static final Display getDisplay() {
	return display;
    }
}
