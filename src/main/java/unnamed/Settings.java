/*
 * Holds every setting as a public static with its default and loads them at class initialization
 * from record 1 of the "config" record store. serialize and deserialize share one layout:
 * fixed-size numbers, then three zero-terminated strings, then a name and uin per contact.
 * Telnetra.destroyApp calls resetStore, so edits are saved when the application is destroyed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Global settings with a flat binary layout. serialize and deserialize must read and write the
 * fields in the same order. The static accessors change memory only; nothing reaches the record
 * store until resetStore.
 */
public final class Settings {

	/**
	 * logLevel and initialStatus are saved as one byte each, so only values from -128 to 127 come
	 * back unchanged.
	 */
	public static int logLevel = 0;
	public static int maxHistory = 50;
	
	public static String serverAddress = "217.17.41.93:8074";
	/**
	 * SettingsForm offers the codes 2, 3 and 20 for this value.
	 */
	public static int initialStatus = 2;
	public static String password = "haslo";
	public static int userNumber = 0;
	public static String serverLookupUrl = "http://appmsg.gadu-gadu.pl/appsvc/appmsg4.asp?fmnumber=NUMER&version=WERSJA&fmt=FORMAT&lastmsg=WIADOMO\ufffd\u015a\u0106\ufffd";
	public static int editorMode = 0;
	public static int version = 0;
	
	public static byte fontSize = 0;
	public static byte wrapMode = 0;
	public static byte clockOffset = 0;
	public static byte messageStyle = 0;
	
	/**
	 * Only each contact's name and uin are saved; deserialize rebuilds contacts with Contact(int),
	 * so status becomes 1 and type 0.
	 */
	public static Contact[] contacts = new Contact[0];
	public static byte drawCorrection = 1;
	public static int totalSent = 0;
	public static int totalReceived = 0;
	
	/**
	 * Sizes the array exactly before filling it in the order deserialize reads. A new array is all
	 * zeros, which writeInt needs because it ORs, and those zeros also serve as the string
	 * terminators.
	 */
	public final static byte[] serialize(){
		int pos = 0;
		// Fixed part is 31 bytes: three ints (12), six single bytes (6), maxHistory (4),
		// clockOffset (1) and the two byte totals (8).
		int size = 21+2+8;
		// Each string takes its encoded length in bytes plus one zero terminator.
		size = size+password.getBytes().length+1;
		size = size+serverLookupUrl.getBytes().length+1;
		size = size+serverAddress.getBytes().length+1;
		
		// Each contact takes its name length, one terminator and four bytes of uin, so a
		// three-char name takes 8 bytes.
		for(int i=0; i<contacts.length; i++){
			size = size+contacts[i].name.length+1;
			size+=4;
		}
		byte[] data = new byte[size];
		
		
		ByteUtils.writeInt(data, pos, version);
		pos+=4;
		ByteUtils.writeInt(data, pos, userNumber);
		pos+=4;
		ByteUtils.writeInt(data, pos, editorMode);
		pos+=4;
		data[pos] = (byte)logLevel;pos+=1;
		data[pos] = (byte)initialStatus;pos+=1;
		data[pos] = fontSize;pos+=1;
		data[pos] = wrapMode;pos+=1;
		data[pos] = messageStyle;pos+=1;
		data[pos] = drawCorrection;pos+=1;
		ByteUtils.writeInt(data, pos, maxHistory);
		pos+=4;
		data[pos] = clockOffset;pos+=1;
		ByteUtils.writeInt(data, pos, totalSent);
		pos+=4;
		ByteUtils.writeInt(data, pos, totalReceived);
		pos+=4;
		
		byte[] str = password.getBytes();
		System.arraycopy(str, 0, data, pos, str.length);
		pos+=(str.length+1);
		
		str = serverLookupUrl.getBytes();
		System.arraycopy(str, 0, data, pos, str.length);
		pos+=(str.length+1);

		str = serverAddress.getBytes();
		System.arraycopy(str, 0, data, pos, str.length);
		pos+=(str.length+1);
		
		for(int i=0;i<contacts.length; i++){
			Contact c = contacts[i];
			// Each name char is cut to its low eight bits, one byte per char, which matches the
			// size counted above.
			str = new byte[c.name.length];
			for(int j=0; j<c.name.length; j++){
				str[j] = (byte) c.name[j];
			}
			System.arraycopy(str, 0, data, pos, str.length);
			pos+=(str.length+1);
			ByteUtils.writeInt(data, pos, c.uin);
			pos+=4;
		}

		return data;
	}
	
	/**
	 * Expects the layout written by serialize. An array too short for it throws, and fields read
	 * before the throw keep their new values.
	 */
	public final static void deserialize(byte[] data){
		int pos = 0;
		version = ByteUtils.readInt(data, pos);
		pos+=4;
		userNumber = ByteUtils.readInt(data, pos);
		pos+=4;
		editorMode = ByteUtils.readInt(data, pos);
		pos+=4;
		logLevel = (int)data[pos];pos+=1;
		initialStatus = (int)data[pos];pos+=1;
		fontSize = data[pos];pos+=1;
		wrapMode = data[pos];pos+=1;
		messageStyle = data[pos];pos+=1;
		drawCorrection = data[pos];pos+=1;
		maxHistory = ByteUtils.readInt(data, pos);
		pos+=4;
		clockOffset = data[pos];pos+=1;
		totalSent = ByteUtils.readInt(data, pos);
		pos+=4;
		totalReceived = ByteUtils.readInt(data, pos);
		pos+=4;
		
		// pos advances by the encoded length, the bytes that serialize stored.
		String str = readString(data, pos);
		password = str;
		pos+=(str.getBytes().length+1);

		str = readString(data, pos);
		serverLookupUrl = str;
		pos+=(str.getBytes().length+1);
		
		str = readString(data, pos);
		serverAddress = str;
		pos+=(str.getBytes().length+1);
		
		Contact c;
		Vector v = new Vector();
		// Reads contacts while more than five bytes remain. A contact with a two-char name takes 7
		// bytes and is read, but a last contact with an empty name takes exactly 5 bytes and is
		// skipped.
		while(pos<(data.length-1-4)){
			c =new Contact(0);
			c.name  = readString(data, pos).toCharArray();
			// pos moves by the char count of the decoded name, which matches the stored bytes only
			// while each byte decodes to one char.
			pos+=(c.name.length+1);
			c.uin = ByteUtils.readInt(data, pos);
			pos+=4;
			v.addElement(c);
		}
		contacts = new Contact[v.size()];
		v.copyInto(contacts);
	}
	
	
	/*
	 * Reads a zero-terminated string starting at pos.
	 */
	private static String readString(byte[] data, int pos){
		// Reading stops at the next zero or at the end of the array, so an empty string stays
		// empty.
		int str = pos;;
        while(pos<data.length && data[pos]!=0){
        	pos++;
        }
        
        return new String(data, str, pos-str);
	}

	/**
	 * The static block below runs after the field initializers above because it comes later in the
	 * file; if it were moved above them, the defaults would overwrite the loaded values.
	 */
	private static RecordStore store;

	static {
		try {
			store = RecordStore.openRecordStore("config", true);
			// Exactly one record is loaded. With none, an empty record is added; with more than
			// one, a message is printed and the defaults stay. A record too short for the fixed
			// part makes deserialize throw, and the catch prints it.
			if (store.getNumRecords() == 1) {
				Settings.deserialize(store.getRecord(1));
			} else if (store.getNumRecords() == 0) {
				store.addRecord(null, 0, 0);
			} else {
				System.out.println((new StringBuffer("RECORD ERROR! ")).append(store.getNumRecords()).toString());
			}

			// Skipped when anything above throws, which leaves the store open.
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static final Contact[] getContacts() {
		return Settings.contacts;
	}

	/**
	 * Stores the array reference as given and always returns 0.
	 */
	public static final int setContacts(Contact[] contacts) {
		Settings.contacts = contacts;
		return 0;
	}

	public static final String getServerAddress() {
		return Settings.serverAddress;
	}

	public static final void setServerAddress(String serverAddress) {
		Settings.serverAddress = serverAddress;
	}

	public static final int getInitialStatus() {
		return Settings.initialStatus;
	}

	public static final void setInitialStatus(int initialStatus) {
		Settings.initialStatus = initialStatus;
	}

	public static final String getPassword() {
		return Settings.password;
	}

	public static final void setPassword(String password) {
		Settings.password = password;
	}

	public static final int getUserNumber() {
		return Settings.userNumber;
	}

	public static final void setUserNumber(int userNumber) {
		Settings.userNumber = userNumber;
	}

	public static final String getServerLookupUrl() {
		return Settings.serverLookupUrl;
	}

	public static final void setServerLookupUrl(String serverLookupUrl) {
		Settings.serverLookupUrl = serverLookupUrl;
	}

	public static final int getEditorMode() {
		return Settings.editorMode;
	}

	public static final void setEditorMode(int editorMode) {
		Settings.editorMode = editorMode;
	}

	public static final int getVersion() {
		return Settings.version;
	}

	public static final void setVersion(int version) {
		Settings.version = version;
	}

	public static final int getLogLevel() {
		return Settings.logLevel;
	}

	public static final void setLogLevel(int logLevel) {
		Settings.logLevel = logLevel;
	}

	public static final int getFontSize() {
		return Settings.fontSize;
	}

	public static final void setFontSize(byte fontSize) {
		Settings.fontSize = fontSize;
	}

	public static final byte getWrapMode() {
		return Settings.wrapMode;
	}

	public static final void setWrapMode(byte wrapMode) {
		Settings.wrapMode = wrapMode;
	}

	public static final byte getMessageStyle() {
		return Settings.messageStyle;
	}

	public static final void setMessageStyle(byte messageStyle) {
		Settings.messageStyle = messageStyle;
	}

	/**
	 * Replaces the saved settings by closing, deleting and recreating the "config" store, then
	 * adding serialize's output as its only record. The close fails when the static block has
	 * already closed the store, so its exception is ignored.
	 */
	public static final void resetStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}

		try {
			// A new store numbers its first record 1, which is the record the static block reads
			// on the next start.
			RecordStore.deleteRecordStore("config");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			store = RecordStore.openRecordStore("config", true);
			byte[] data = Settings.serialize();
			// A failure from here on is printed. A store left with no record gets an empty one on
			// the next start, which keeps the defaults.
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static final byte getDrawCorrection() {
		return Settings.drawCorrection;
	}

	public static final void setDrawCorrection(byte drawCorrection) {
		Settings.drawCorrection = drawCorrection;
	}

	public static final byte getClockOffset() {
		return Settings.clockOffset;
	}

	public static final void setClockOffset(byte clockOffset) {
		Settings.clockOffset = clockOffset;
	}

	public static final int getTotalSent() {
		return Settings.totalSent;
	}

	public static final void setTotalSent(int totalSent) {
		Settings.totalSent = totalSent;
	}

	public static final int getTotalReceived() {
		return Settings.totalReceived;
	}

	public static final void setTotalReceived(int totalReceived) {
		Settings.totalReceived = totalReceived;
	}

	public static final int getMaxHistory() {
		return Settings.maxHistory;
	}

	public static final void setMaxHistory(int maxHistory) {
		Settings.maxHistory = maxHistory;
	}
}
