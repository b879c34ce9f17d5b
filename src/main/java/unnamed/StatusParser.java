package unnamed;

import java.util.Vector;

/**
 * Parser of the contact entries in status change and notify reply packets.
 */
public final class StatusParser {

    public Vector contacts = null;

    /**
     * Parses the contact entries of an incoming packet into a vector of
     * Contact objects.
     * 
     * @param data
     *            Packet content containing contact entries.
     */
    public StatusParser(final byte[] data) {
        this.contacts = new Vector();
        // Entries start at byte 8. data must hold at least 13 bytes, because the first entry is
        // read without a length check.
        int i = 8;
        // packets of type 15 carry no length byte before the description
        boolean hasSize = true;
        if (data[0] == 15) {
            hasSize = false;
        }
        Contact c = null;
        do {
            c = new Contact(ByteUtils.readInt(data, i));
            // Keeps the low 24 bits: 0x12345678 becomes 0x345678.
            c.uin = (c.uin & 0xFFFFFF);
            c.type = data[i + 4];
            this.contacts.addElement(c);
            if ((data.length <= (14 + i))) {
                break;
            }
            // Only these types carry a description after the fixed 14 bytes. Its length byte is
            // clamped to the bytes left, and in type 15 packets the rest of the data is the
            // description.
            if ((c.type == 0x4) || (c.type == 0x15) || (c.type == 0x16)
                    || (c.type == 0x5)) {
                int k = 0;
                if (hasSize) {
                    k = data[14 + i] & 0xFF;
                    if (k > (data.length - (15 + i))) {
                        k = data.length - (15 + i);
                    }
                } else {
                    k = data.length - (14 + i);
                }
                c.description = ByteUtils
                        .decodeText(ByteUtils.copyBytes(data, 14
                                + i + (hasSize ? 1 : 0), k));
                if (((k + 15) + i) >= data.length) {
                    i = data.length;
                } else {
                    i += 15 + k;
                }

            } else {
                i += 14;
            }
        } while ((i + 4) < data.length);
    }

    /**
     * Never empty after construction, because the do-while always adds the first entry.
     */
    public final Contact getFirstContact() {
        return (Contact) this.contacts.elementAt(0);
    }
}
