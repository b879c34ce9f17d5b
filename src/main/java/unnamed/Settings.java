package unnamed;

import java.util.Vector;

/**
 * Global settings with a flat binary layout. serialize and deserialize must read and write the
 * fields in the same order.
 */
public final class Settings {

	public static int logLevel = 0;
	public static int maxHistory = 50;
	
	public static String serverAddress = "217.17.41.93:8074";
	public static int textEncoding = 2;
	public static String password = "haslo";
	public static int userNumber = 0;
	public static String registerUrl = "http://appmsg.gadu-gadu.pl/appsvc/appmsg4.asp?fmnumber=NUMER&version=WERSJA&fmt=FORMAT&lastmsg=WIADOMO\ufffd\u015a\u0106\ufffd";
	public static int lastSeq = 0;
	public static int version = 0;
	
	public static byte fontSize = 0;
	public static byte wrapMode = 0;
	public static byte clockOffset = 0;
	public static byte statusMode = 0;
	
	public static Contact[] contacts = new Contact[0];
	public static byte flags = 1;
	public static int totalSent = 0;
	public static int totalReceived = 0;
	
	public final static byte[] serialize(){
		int pos = 0;
		// Fixed part is 31 bytes: three ints (12), six single bytes (6), maxHistory (4),
		// clockOffset (1) and the two byte totals (8).
		int size = 21+2+8;
		// Each string takes its encoded length in bytes plus one zero terminator.
		size = size+password.getBytes().length+1;
		size = size+registerUrl.getBytes().length+1;
		size = size+serverAddress.getBytes().length+1;
		
		for(int i=0; i<contacts.length; i++){
			// Each contact takes its name, a terminator and a 4-byte uin.
			size = size+contacts[i].name.length+1;
			size+=4;
		}
		byte[] data = new byte[size];
		
		
		ByteUtils.writeInt(data, pos, version);
		pos+=4;
		ByteUtils.writeInt(data, pos, userNumber);
		pos+=4;
		ByteUtils.writeInt(data, pos, lastSeq);
		pos+=4;
		data[pos] = (byte)logLevel;pos+=1;
		data[pos] = (byte)textEncoding;pos+=1;
		data[pos] = fontSize;pos+=1;
		data[pos] = wrapMode;pos+=1;
		data[pos] = statusMode;pos+=1;
		data[pos] = flags;pos+=1;
		ByteUtils.writeInt(data, pos, maxHistory);
		pos+=4;
		data[pos] = clockOffset;pos+=1;
		ByteUtils.writeInt(data, pos, totalSent);
		pos+=4;
		ByteUtils.writeInt(data, pos, totalReceived);
		pos+=4;
		
		byte[] str = password.getBytes();
		System.arraycopy(str, 0, data, pos, str.length);
		// The skipped byte stays zero from array creation and serves as the terminator.
		pos+=(str.length+1);
		
		str = registerUrl.getBytes();
		System.arraycopy(str, 0, data, pos, str.length);
		pos+=(str.length+1);

		str = serverAddress.getBytes();
		System.arraycopy(str, 0, data, pos, str.length);
		pos+=(str.length+1);
		
		for(int i=0;i<contacts.length; i++){
			Contact c = contacts[i];
			str = new byte[c.name.length];
			for(int j=0; j<c.name.length; j++){
				// Only the low byte of each name char is stored.
				str[j] = (byte) c.name[j];
			}
			System.arraycopy(str, 0, data, pos, str.length);
			pos+=(str.length+1);
			ByteUtils.writeInt(data, pos, c.uin);
			pos+=4;
		}

		return data;
	}
	
	public final static void deserialize(byte[] data){
		int pos = 0;
		version = ByteUtils.readInt(data, pos);
		pos+=4;
		userNumber = ByteUtils.readInt(data, pos);
		pos+=4;
		lastSeq = ByteUtils.readInt(data, pos);
		pos+=4;
		logLevel = (int)data[pos];pos+=1;
		textEncoding = (int)data[pos];pos+=1;
		fontSize = data[pos];pos+=1;
		wrapMode = data[pos];pos+=1;
		statusMode = data[pos];pos+=1;
		flags = data[pos];pos+=1;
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
		registerUrl = str;
		pos+=(str.getBytes().length+1);
		
		str = readString(data, pos);
		serverAddress = str;
		pos+=(str.getBytes().length+1);
		
		Contact c;
		Vector v = new Vector();
		// Contacts are read while more than five bytes remain past pos. For a 100-byte array, the
		// loop runs while pos < 95.
		while(pos<(data.length-1-4)){
			c =new Contact(0);
			c.name  = readString(data, pos).toCharArray();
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
    
}
