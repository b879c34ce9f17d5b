/*
 * Form that adds a contact or edits one. A null ContactItem opens empty fields for a new contact;
 * otherwise the fields start from the item's uin and name. On ok the values go to
 * GaduController.addContact or editContact, and every command then returns to the parent
 * MenuScreen through MainCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ContactForm extends Form implements CommandListener {
	
	private GaduController controller = null;
	private TextField nickField = null;
	private MenuScreen parent = null;
	private TextField numberField = null;
	private ContactItem contact = null;
	
	
	public ContactForm(MenuScreen _parent, GaduController _controller, ContactItem _contact){
		super("");
		contact = _contact;
		controller = _controller;
		parent = _parent;
		
		if(contact==null){
			setTitle(new String(Labels.addContact));
			numberField = new TextField("nr GG", "", 10, TextField.NUMERIC);
			nickField = new TextField("nick", "", 20, TextField.ANY);
		}else{
			setTitle(new String(Labels.editContact));
			numberField = new TextField("nr GG", String.valueOf(contact.uin), 10, TextField.NUMERIC);
			// A stored name longer than 20 chars makes the TextField constructor throw
			// IllegalArgumentException.
			nickField = new TextField("nick", new String(contact.name), 20, TextField.ANY);
		}
		
		
		append(nickField); 
		append(numberField);
		
		addCommand(new Command("ok", Command.OK, 0));
		addCommand(new Command("anuluj", Command.CANCEL, 0));
		setCommandListener(this);
		
	}


	public final void commandAction(Command cmd, Displayable displayable) {
		
		// Commands are told apart by label, so any command other than "ok", cancel included, only
		// returns to the parent.
		if(cmd.getLabel().equals("ok")){
			
			// If the nick or the number is empty, or the number is no int (a lone minus sign, too
			// many digits), the input is dropped without notice.
			if(!numberField.getString().equals("") && !nickField.getString().equals("")){
				try{
					if(contact==null)
						controller.addContact(nickField.getString(), Integer.parseInt(numberField.getString()));
					else
						controller.editContact(contact, nickField.getString(), Integer.parseInt(numberField.getString()));
				}catch(NumberFormatException e){}
			}	
		}	
		MainCanvas.getInstance().setScreen(parent);
	}

	

}
