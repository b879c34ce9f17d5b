/*
 * A status picker: three items carry status codes in their data, and a fourth opens a text box for
 * a status description. The screen listens both to its own select and cancel commands and to the
 * box's commands, and it tells these apart by label. Choices go to the owning controller, which is
 * also asked to show this screen again on cancel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class StatusMenu extends MenuScreen implements CommandListener {
	private MenuItem brbItem = null;
	private MenuItem invisibleItem = null;

	private GaduController owner = null;
	private MenuItem availableItem = null;
	private MenuItem descItem = null;
	private MessageBox descBox = null;

	public StatusMenu(GaduController ownerArg) {
		this.owner = ownerArg;
		this.availableItem = new MenuItem("dostępny");
		// The Integer in data is passed to changeStatus as the status code.
		this.availableItem.data = new Integer(2);

		this.brbItem = new MenuItem("zaraz wracam");
		this.brbItem.data = new Integer(3);

		this.invisibleItem = new MenuItem("niewidoczny");
		this.invisibleItem.data = new Integer(20);

		// This item has no data, so onItemAction handles it separately instead of casting.
		this.descItem = new MenuItem("ustaw opis...");

		super.addItem(this.availableItem);
		super.addItem(this.brbItem);
		super.addItem(this.invisibleItem);
		super.addItem(this.descItem);

		super.setMessage("ustaw status:");

		this.descBox = new MessageBox("nowy opis statusu:");
		// With this screen as the box's listener, the box's commands arrive in commandAction
		// below.
		this.descBox.setCommandListener(this);

		super.commands = new Command[2];

		super.commands[0] = new Command("wybierz", Command.OK, 0);
		super.commands[1] = new Command("anuluj", Command.CANCEL, 0);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("wybierz")) {
			this.onItemAction(selectedItem);
		} else if (c.getLabel().equals("ok")) {
			this.owner.sendDescription(this.descBox.getString().toCharArray(), this);
		} else {
			// Cancel and any other label return to this screen through the owner.
			this.owner.showScreen(this);
		}
	}

	public final void onItemAction(MenuItem itemArg) {
		if (itemArg == this.descItem) {
			super.mainCanvas.setDisplayable(this.descBox);
		} else {
			// A null item is ignored; any other non-description item must carry an Integer.
			if (itemArg != null)
				this.owner.changeStatus(((Integer) itemArg.data).intValue(), this);
		}
	}
}
