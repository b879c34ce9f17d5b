/*
 * The start menu offers four items: connect, options, about and exit. A command or fire key runs
 * the selected item: connect checks the stored credentials, options and exit hand the display to
 * another Displayable, and about shows a lazily built screen. close drops this menu and its about
 * screen from the shared tick registry.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MainMenu extends MenuScreen implements CommandListener {
    private NoticeCanvas notice = null;

    private GaduController owner = null;
    private SettingsForm optionsMenu = null;
    private AboutScreen aboutScreen = null;
    private MenuItem connectItem;
    private MenuItem optionsItem;
    private MenuItem aboutItem;
    private MenuItem endItem;

    public MainMenu(Colors colors, GaduController ownerArg) {
	super.setMessage("jadugadu".toCharArray());
	this.owner = ownerArg;
	this.optionsMenu = new SettingsForm(this, "opcje");
	this.notice = new NoticeCanvas(MainCanvas.getDisplay(), this, Fonts.textFont);

	// The single ok command runs the selected item, the same action as the fire key.
	super.commands = new Command[1];
	super.commands[0] = new Command("ok", Command.OK, 0);

	this.connectItem = new MenuItem("połącz", 2);
	super.addItem(this.connectItem, false);

	this.optionsItem = new MenuItem("opcje");
	super.addItem(this.optionsItem, false);

	this.aboutItem = new MenuItem(Labels.aboutJadugadu);
	super.addItem(this.aboutItem, false);

	this.endItem = new MenuItem(Labels.exit, 1);
	super.addItem(this.endItem, false);
    }

    public final void commandAction(Command commandArg, Displayable displayableArg) {
	// The selected item is used and the argument is ignored, both here and in onItemAction.
	this.onItemAction(super.selectedItem);
    }

    public final void onItemAction(MenuItem item) {
	if (super.selectedItem != null) {
	    if (super.selectedItem == this.connectItem) {
		// Connecting requires a non-null password and a non-zero user number; otherwise only a
		// notice is shown.
		if (Settings.getPassword() != null && Settings.getUserNumber() != 0) {
		    this.owner.startConnecting();
		} else {
		    this.notice.showSplash("Brak nr GG lub hasła!", 2);
		}
	    } else if (super.selectedItem == this.optionsItem) {
		super.mainCanvas.setDisplayable(this.optionsMenu);
	    } else if (super.selectedItem == this.endItem) {
		// A fresh ending canvas is made on each exit; painting it starts the timed shutdown.
		EndingCanvas ending = new EndingCanvas();
		super.mainCanvas.setDisplayable(ending);
	    } else if (super.selectedItem == this.aboutItem) {
		if (this.aboutScreen == null)
		    this.aboutScreen = new AboutScreen(this);
		super.mainCanvas.setScreen(this.aboutScreen);
	    }
	}
    }

    public final void close() {
	if (this.aboutScreen != null)
	    MenuScreen.removeScreen(this.aboutScreen);
	MenuScreen.removeScreen(this);
    }
}
