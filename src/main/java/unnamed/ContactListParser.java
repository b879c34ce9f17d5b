/*
 * Turns contact-list bytes into Contact objects and builds a small request packet. The parsing
 * constructor splits the data after a nine-byte header into records that end in '\r', and
 * parseContact reads each record's ';'-separated fields through readField. Contacts with uin 0 are
 * left out. The int constructor serves getBytes only and leaves contacts null.
 */
package unnamed;

import java.util.Vector;

public final class ContactListParser{
    private byte[] buffer = null;
    public Contact[] contacts = null;
    
    private int type = 0;
    
    public ContactListParser(byte[] b){
        
        Vector v = new Vector();
        byte[] record = null;
        int pastPos = 9;
        
        Contact contact;
        
        for(int i=9; i<b.length; i++){
            char cur = (char)b[i];
        	if(cur == '\r'){
        	    // The record runs from pastPos to i-2, so the byte just before '\r' is left out;
        	    // pastPos then skips the '\r' and one more byte.
        	    int len = i-1-pastPos;
        	    if(len>=0 && pastPos<=b.length-len){
        	        record = ByteUtils.copyBytes(b, pastPos, len);
        	        contact = parseContact(record);
        	        if(contact.uin!=0){
        	    	    v.addElement(contact);
        	        }
            }
            pastPos = i+2;
            }
		        
		}
		
		contacts = new Contact[v.size()];
		v.copyInto(contacts);
	}
	
	/**
	 * Returns field number n (counting from 0) between ';' separators. For "a;b;c", field 1 gives
	 * "b"; a field past the last separator gives an empty array.
	 */
	private static final char[] readField(byte[] data, int number){
		int count = 0;
		int start = 0;
		int i = 0;
		for(i=0; i<data.length; i++){
			if(count == number) break;
			if(data[i]==';') count++;
		}
		start = i;
		for(i=start; i<data.length; i++){
			if(data[i]==';') break;
		}
		
		char[] ret = new char[i-start];
		for(int j=0; j<ret.length; j++){
			ret[j] = (char)(data[start+j]&0xff); 
		}
		
		return ret;
	}
	
	public static final Contact parseContact(byte[] data){
		String str = "";
		char[] cls = "".toCharArray();
		char[] name = "".toCharArray();
		char[] number = "".toCharArray();
		int uin = 0;
		
		cls = readField(data, 0);
		name = readField(data, 2);
		str = new String(name);
		name = readField(data, 3);
		number = readField(data, 6);
		try{
		uin = Integer.parseInt(new String(number));
		}catch(Exception e){e.printStackTrace();}
		
		Contact c = new Contact(uin);

		// The name is field 3, else field 0, else field 2, else the uin in decimal. A record whose
		// field 6 is not an int gets uin 0, and the constructor drops it.
		if(name.length>0)
			c.name = name;
		else if(cls.length>0)
			c.name = cls;
		else if(str.length()>0)
			c.name = str.toCharArray();
		else
			c.name = String.valueOf(uin).toCharArray();

		return c;
	}

    public ContactListParser(int type){/*only for encnoding */
    	this.type = type;
    }

	
    private void buildBytes(){
    	switch(type){
    	case 1:
    		/*prepare bytes*/
    		buffer = new byte[9];
    		buffer[0] = 0x16;/*packet type*/
    		buffer[4] = 1;/*length of data*/
    		/*type of contact list*/
    		buffer[8] = 2;
    		break;
    	case 2:
    		break;
    	case 3: break;
    	}
    }
   
    /**
     * Only type 1 fills buffer: 0x16, length 1 at offset 4 and list type 2 at offset 8. For any
     * other type the method returns null.
     */
    public final byte[] getBytes(){
    	this.buildBytes();
    	return buffer;
    }

}
