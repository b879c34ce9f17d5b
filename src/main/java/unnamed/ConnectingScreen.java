/*
 * A console-style screen that collects progress lines as items and keeps the newest one selected.
 * It starts with no commands; a back command is attached or detached later through the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConnectingScreen extends MenuScreen implements CommandListener {
	private Command backCommand = null;
	private MenuScreen parent = null;

	public ConnectingScreen(MenuScreen parentArg) {
		this.parent = parentArg;
		this.backCommand = new Command("wróć", Command.BACK, 0);
		
		// No commands until showBackCommand, so the screen cannot be left while the back command
		// is hidden.
		super.commands = new Command[0];
	}

	public final void showBackCommand() {
		super.commands = new Command[1];
		super.commands[0] = this.backCommand;
		// Re-adding through the canvas first removes the current screen's commands and then
		// installs this one.
		super.mainCanvas.addScreenCommands(this);
	}

	public final void addMessage(String text) {
		this.addItem(new MenuItem(text));
		if (this.itemCount() > 0) {
			// Selecting the last row makes selectIndex move the visible window so that the newest
			// line stays on screen.
			this.selectIndex(this.itemCount() - 1);
		}

	}

	public final void commandAction(Command c, Displayable d) {
		// Only the back label appends the closing line; any command returns to the parent screen.
		if (c.getLabel().equals("wróć")) 
			super.addItem(new MenuItem("łączenie zakończone."));
		super.mainCanvas.setScreen(this.parent);
	}

	public final void hideBackCommand() {
		super.mainCanvas.removeScreenCommands(this);
	}
}
