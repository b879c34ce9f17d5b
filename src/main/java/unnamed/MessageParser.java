/*
 * Splits an incoming packet into the sender uin at offset 8 and decoded text.
 */
package unnamed;

public final class MessageParser {
    
    public static final IncomingMessage parseMessage(byte[] packet){
        // The text is every byte from offset 24 except the last: a 30-byte packet gives offsets 24
        // to 28, and a packet under 25 bytes gives empty text.
        int textLength = packet.length-25;
        if(textLength<0) textLength = 0;
        byte[] bdane = new byte[textLength];

        for(int i=0; i<bdane.length; i++){
    	    bdane[i] = packet[i+24];
    	}
        
        IncomingMessage message = new IncomingMessage();
        if(packet.length>=12)
            message.senderId = ByteUtils.readInt(packet, 8);
        message.text = ByteUtils.decodeText(bdane);
        return message; 
    }

}
