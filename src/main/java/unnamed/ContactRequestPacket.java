/*
 * Builds a 13-byte packet: 13 in byte 0, length 5 at offset 4, the uin at offset 8 and the status
 * byte at offset 12.
 */
package unnamed;

public final class ContactRequestPacket {
    public static final byte[] buildContactRequest(Contact contact){
        byte[] data = new byte[13];
        data[0] = 13;
        ByteUtils.writeInt(data, 4, 5);
        ByteUtils.writeInt(data, 8, contact.uin);
        data[12] = contact.status;
        return data;	
    }
}
