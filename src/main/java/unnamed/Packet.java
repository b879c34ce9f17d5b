/*
 * Builds outgoing packets whose header holds 2 at offset 0, the length of the bytes after the
 * first eight at offset 4, and the type at offset 8.
 */
package unnamed;

public final class Packet {
    public byte[] data = null;
    
    public Packet(int type, boolean odebrano){/*fixed size*/
    	data = new byte[12];
    	ByteUtils.writeInt(data, 0, 2);
    	ByteUtils.writeInt(data, 4, 4);
    	ByteUtils.writeInt(data, 8, type);
    	// writeInt ORs, so the flag 32768 is combined with the type rather than replacing it.
    	if(odebrano)
    		ByteUtils.writeInt(data, 8, 32768);
    }
    
    
    public Packet(int type, char[] txt, int adr, boolean odebrano){
    	// The text goes at offset 12, then one zero byte, then adr; a 5-char text makes 22 bytes
    	// with length 14.
    	int size = 12+txt.length+1+4;
    	data = new byte[size];
    	ByteUtils.writeInt(data, 0, 2);
    	ByteUtils.writeInt(data, 4, size-8);
    	ByteUtils.writeInt(data, 8, type);
    	if(odebrano)
    		ByteUtils.writeInt(data, 8, 32768);
        
    	for(int i=0; i< txt.length; i++){
    		data[12+i] = (byte)txt[i];
        }
    
    	ByteUtils.writeInt(data, 12+1+txt.length, adr);
    }
}
