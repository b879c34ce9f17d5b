/*
 * Lays out the packet with type 11 at byte 0, the length minus 8 at offset 4, the recipient at 8,
 * and the values 1 and 32 at 12 and 16. For a 5-char text the array is 26 bytes and the length
 * field is 18.
 */
package unnamed;

public final class PacketBuilder {
   // 20-byte header, then the encoded text and a trailing zero byte
   public static final byte[] buildPacket(char[] text, int recipient) {
      byte[] packet = new byte[20 + text.length + 1];
      packet[0] = 11;
      ByteUtils.writeInt(packet, 4, packet.length - 8);
      ByteUtils.writeInt(packet, 8, recipient);
      ByteUtils.writeInt(packet, 12, 1);
      ByteUtils.writeInt(packet, 16, 32);
      packet[16] |= 4;
      byte[] encoded = ByteUtils.encodeText(text);

      for(int i = 0; i < text.length; ++i) {
         packet[20 + i] = encoded[i];
      }

      return packet;
   }
}
