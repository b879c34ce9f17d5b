/*
 * Builds an options form from the current Settings values. Choosing "ok" writes the edited values
 * back into Settings; any other command restores the four text fields instead. Either way,
 * MainCanvas then shows the parent MenuScreen again. Initial status is kept in Settings as the
 * codes 2, 3 and 20 but shown as choice indices 0 to 2, so the constructor and commandAction
 * translate in opposite directions.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits Settings. Values are written back only on "ok".
 */
public final class SettingsForm extends Form implements CommandListener {
	private ChoiceGroup editorChoice = null;
	private ChoiceGroup statusChoice = null;
	private ChoiceGroup styleChoice = null;
	private ChoiceGroup fontSizeChoice = null;
	private ChoiceGroup wrapChoice = null;
	private TextField hostField = null;
	private TextField correctionField = null;
	private TextField maxListField = null;
	private TextField gmtField = null;
	private TextField serverField = null;
	private TextField passwordField = null;
	private MenuScreen parent = null;
	private TextField uinField = null;
	
	/**
	 * The title argument goes to Form and is then replaced at once by "opcje".
	 */
	public SettingsForm(MenuScreen parent, String title) {
		super(title);
		setTitle("opcje");
		this.parent = parent;

		passwordField = new TextField("has\u0142o", Settings.getPassword(), 20, TextField.PASSWORD);
		uinField = new TextField("nr GG", String.valueOf(Settings.getUserNumber()), 12, TextField.NUMERIC);
		serverField = new TextField("adres serwera", Settings.getServerLookupUrl(), 200, TextField.ANY);
		hostField = new TextField("host", Settings.getServerAddress(), 20, TextField.ANY);
		
		editorChoice = new ChoiceGroup("edytor wiadomo\u015bci:", Choice.EXCLUSIVE);
		editorChoice.append("systemowy", null);
		editorChoice.append("jadugadu", null);
		// The stored editor mode, font size, wrap mode and message style are used directly as
		// choice indices, so each must be in range for its group, or setSelectedIndex throws
		// IndexOutOfBoundsException.
		editorChoice.setSelectedIndex(Settings.getEditorMode(), true);
		
		statusChoice = new ChoiceGroup("status pocz\u0105tkowy:", Choice.EXCLUSIVE);
		statusChoice.append("dost\u0119pny", null);
		statusChoice.append("zaraz wracam", null);
		statusChoice.append("niewidoczny", null);
		
		fontSizeChoice = new ChoiceGroup("rozmiar czcionki:", Choice.EXCLUSIVE);
		fontSizeChoice.append("ma\u0142y", null);
		fontSizeChoice.append("\u015bredni", null);
		fontSizeChoice.append("du\u017cy", null);
		fontSizeChoice.setSelectedIndex(Settings.getFontSize(), true);
		
		wrapChoice = new ChoiceGroup("zawijanie d\u0142ugich wiadomo\u015bci:", Choice.EXCLUSIVE);
		wrapChoice.append("auto", null);
		wrapChoice.append("do szeroko\u015bci ekranu", null);
		wrapChoice.append("wy\u0142\u0105czone", null);
		wrapChoice.setSelectedIndex(Settings.getWrapMode(), true);
		
		// Field sizes limit the values: one digit for the draw correction, three for the list
		// length and two for the clock offset. A stored value with more characters, such as a
		// correction of 10, makes the TextField constructor throw IllegalArgumentException.
		correctionField = new TextField("korekta rysowania:", 
								String.valueOf(Settings.getDrawCorrection()), 1, TextField.NUMERIC);
		maxListField = new TextField("maksmalna d\u0142ugo\u015b\u0107 listy:", 
							String.valueOf(Settings.getMaxHistory()), 3, TextField.NUMERIC);
		gmtField = new TextField("ustawienie zegara GMT+:",
							String.valueOf(Settings.getClockOffset()), 2, TextField.NUMERIC);

		// Maps the status codes 2, 3 and 20 to indices 0, 1 and 2; any other code leaves the
		// group's default selection.
		int t = Settings.getInitialStatus();
		if(t==2)statusChoice.setSelectedIndex(0, true);
		else if(t==3)statusChoice.setSelectedIndex(1, true);
		else if(t==20)statusChoice.setSelectedIndex(2, true);

		styleChoice = new ChoiceGroup("styl nowej wiadomo\u015bci", Choice.EXCLUSIVE);
		styleChoice.append("tylko strza\u0142ki", null);
		styleChoice.append("godzina i imie", null);
		styleChoice.setSelectedIndex(Settings.getMessageStyle(), true);


		append(uinField);	
		append(passwordField);
		append(editorChoice);
		append(statusChoice);
		append(styleChoice);
		append(fontSizeChoice);
		append(wrapChoice);
		append(hostField);
		append(serverField);
		append(correctionField);
		append(maxListField);
		append(gmtField);
		
		// commandAction tells the commands apart by label, so their types, EXIT and BACK, play no
		// part in what happens.
		addCommand(new Command("ok", Command.EXIT, 0));
		addCommand(new Command("anuluj", Command.BACK, 1));
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable displayable) {

		if(cmd.getLabel().equals("ok")) {
			
			// An empty field, or a number that does not fit an int, keeps the stored value.
			if(!passwordField.getString().equals(""))
				Settings.setPassword(passwordField.getString());
			
			if(!uinField.getString().equals(""))
				Settings.setUserNumber(parse(uinField, Settings.getUserNumber()));
			
			if(!serverField.getString().equals(""))
				Settings.setServerLookupUrl(serverField.getString());
			
			// The host is saved even when empty, so clearing the field clears the stored address.
			Settings.setServerAddress(hostField.getString());
			
			if(!correctionField.getString().equals(""))
				Settings.setDrawCorrection((byte)parse(correctionField, Settings.getDrawCorrection()));
			
			
			if(!maxListField.getString().equals(""))
				Settings.setMaxHistory(parse(maxListField, Settings.getMaxHistory()));
			
			
			if(!gmtField.getString().equals(""))
				Settings.setClockOffset((byte)parse(gmtField, Settings.getClockOffset()));
			
			Settings.setEditorMode(editorChoice.getSelectedIndex());
			
			// Translates the selected index back into a status code; with no index from 0 to 2
			// selected, the stored status stays.
			if(statusChoice.getSelectedIndex()==0)
				Settings.setInitialStatus(2);
			else if(statusChoice.getSelectedIndex()==1)
				Settings.setInitialStatus(3);
			else if(statusChoice.getSelectedIndex()==2)
				Settings.setInitialStatus(20);
			
			Settings.setMessageStyle((byte)styleChoice.getSelectedIndex());
			Settings.setFontSize((byte)fontSizeChoice.getSelectedIndex());
			Settings.setWrapMode((byte)wrapChoice.getSelectedIndex());
				
		} else {
			// Only these four text fields are restored; the choice groups and the three number
			// fields keep their unsaved edits, which a later "ok" on this form would save.
			passwordField.setString(Settings.getPassword());
			uinField.setString(""+Settings.getUserNumber());
			serverField.setString(Settings.getServerLookupUrl());
			hostField.setString(Settings.getServerAddress());
		}
		// Reached after either command, so every command leaves the form.
		MainCanvas.getInstance().setScreen(parent);
	}

	/**
	 * The number in the field, or stored when it holds none that fits an int, such as a lone minus
	 * sign or eleven digits.
	 */
	private static int parse(TextField field, int stored) {
		try {
			return Integer.parseInt(field.getString());
		} catch (NumberFormatException e) {
			return stored;
		}
	}

}
