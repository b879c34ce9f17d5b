/*
 * Builds a contact-list packet: 0x10 in byte 0, the payload length at offset 4, then five bytes
 * per contact. Two contacts give 18 bytes with length 10; an empty list gives eight bytes holding
 * only 0x12.
 */
package unnamed;

public final class ContactListEncoder{
    
    public static final byte[] encodeContacts(Contact[] contacts){
        int blen = 5 * contacts.length;
        byte[] bt = new byte[8+blen];
        
        if(contacts.length!=0){
            bt[0] = (byte)0x10;
            ByteUtils.writeInt(bt, 4, blen);
            
            for(int  i=0; i<contacts.length; i++){
                Contact contact = contacts[i];
                ByteUtils.writeInt(bt, 8+i*5, contact.uin);
                bt[8+i*5+4] = contact.status;
            }
        }else{
            bt[0] = (byte)0x12;
        }
        
        return bt;
    }

}
