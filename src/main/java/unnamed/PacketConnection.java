/*
 * Keeps one socket session with a chat server and turns its packets into listener calls. A caller
 * sets or looks up the server address, calls connect, then startReading, whose thread runs
 * processIncoming. That loop reads packets with an 8-byte header and acts on the first byte. The
 * seed packet sets seedHash, which sendLogin sends, so login must follow it. The state field moves
 * 0, 1, 2, 3, 5 and decides which calls go ahead. The reader thread, caller threads and a
 * per-login keep-alive thread share the streams, and all writes go through the synchronized
 * writePacket.
 */
package unnamed;

import telnetra.Telnetra;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class PacketConnection implements Runnable {

    /**
     * Stops the keep-alive loop when false; disconnect clears it and startKeepAlive sets it again.
     */
    private boolean running = true;
    /**
     * Static, so these totals add up traffic from every instance, and the getters return those
     * shared sums.
     */
    private static int bytesReceived = 0,
            bytesSent = 0;
    public SessionListener listener = null;
    /**
     * 0 idle, 1 opening the socket, 2 streams open, 3 login sent, 5 logged in; any value of 2 or
     * more keeps the read loop and the keep-alive pings running.
     */
    private int state = 0;
    private String host = null;
    public String address = null;
    private int port = 0;
    private java.io.InputStream input = null;
    private java.io.OutputStream output = null;
    public String password = null;
    /**
     * seed comes from bytes 8 to 11 of the seed packet; seedHash mixes it with the password and
     * goes into the login packet.
     */
    private int seedHash = 0,
            seed = 0;
    public int userNumber = 0;
    /**
     * Holds the contact list parts that have arrived so far, until a part with marker 0x06 ends
     * the list.
     */
    private byte[] pendingData = null;

    public PacketConnection() {
        host = "";
        address = "";
        password = "";
    }

    public final void sendContact(Contact contact) {
        writePacket(ContactRequestPacket.buildContactRequest(contact));
    }

    private void handleSeedPacket(byte[] data) {
        seed = 0;
        // Reads bytes 11 down to 8 and shifts left each time, so the value is little-endian; bytes
        // 8 to 11 of 01 02 03 04 give 0x04030201.
        for (int i = 11; i >= 8; i--) {
            seed <<= 8;
            seed |= (data[i] & 0xFF);
        }
        // password must not be null here; the constructor sets it to an empty string.
        seedHash = computeHash(password.toCharArray(), seed);
        listener.onConnected();
    }

    public final void processIncoming() {
        // - MAIN LOOP
        while (state >= 2) {
            byte[] data;
            // When there is no input or a read fails, receivePacket returns a one-byte zero array;
            // 0 matches no case, so the loop checks state again.
            switch ((data = receivePacket())[0]) {
                case 0x01: // seed
                    handleSeedPacket(data);
                    break;


                case 0x09: // login failed
                    handleLoginFailed();
                    break;


                case 0x03: // login ok
                    startKeepAlive();
                    break;


                case 0x0B: // disconnected, ends the loop
                    state = 0;
                    break;
                case 0x0A: // new message
                    try {
                        if (listener != null) {
                            listener.onMessage(MessageParser.parseMessage(data));
                        }
                    } catch (Exception e) {
                        Telnetra.getErrorScreen().reportError(e, this, "pkg:new message");
                    }
                    break;
                case 0x0F: // status change
                    try {
                        StatusParser cListParser = new StatusParser(data);
                        if (listener != null) {
                            listener.updateContact(cListParser.getFirstContact());
                        }
                    } catch (Exception e) {
                        Telnetra.getErrorScreen().reportError(e, this, "pkg:status change");
                    }
                    break;
                case 0x11: // notify reply
                    try {
                        StatusParser cListParser = new StatusParser(data);
                        if (listener != null) {
                            listener.applyUpdates(cListParser.contacts);
                        }
                    } catch (Exception e) {
                        Telnetra.getErrorScreen().reportError(e, this, "notify replay");
                    }
                    break;
                case 0x10: // contact list, possibly split over several packets
                    try {
                        ContactListParser cListParser;
                        // Byte 8, the first byte after the header, decides the step: 0x04 only
                        // buffers the part, 0x06 buffers it and then parses the whole list, and
                        // any other value is ignored.
                        switch (data[8]) {
                            case 0x04:
                                if (pendingData == null) {
                                    pendingData = data;
                                } else {
                                    pendingData = appendPacket(pendingData, data);
                                }
                                break;
                            case 0x06:
                                if (pendingData == null) {
                                    pendingData = data;
                                } else {
                                    pendingData = appendPacket(pendingData, data);
                                }
                                cListParser = new ContactListParser(pendingData);
                                // Cleared right after parsing, so the next contact list starts
                                // from a new first part.
                                pendingData = null;
                                if (cListParser.contacts.length > 0) {
                                    listener.loadContacts(cListParser.contacts);
                                }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Telnetra.getErrorScreen().reportError(e, this, "contact list");
                    }
                    break;
            }
        }
    }

    // Appends the payload of data (after its 9-byte header) to the pending packet.
    private byte[] appendPacket(byte[] pendingData, byte[] data) {
        // With 20 pending bytes and a 15-byte packet the result is 20 + 15 - 9 = 26 bytes, and
        // data[9..14] lands in packet[20..25]; the first packet's header stays at the front.
        byte[] packet = new byte[pendingData.length + data.length - 9];
        for (int i = 0; i < pendingData.length; i++) {
            packet[i] = pendingData[i];
        }
        for (int i = 9; i < data.length; i++) {
            packet[pendingData.length + i - 9] = data[i];
        }
        return packet;
    }

    public final int getBytesReceived() {
        return bytesReceived;
    }

    public final int getBytesSent() {
        return bytesSent;
    }

    /**
     * Returns 0 if an address is already set or the lookup succeeds, and -1 after any exception.
     */
    public final int resolveServer() {
        try {
            if (address == null || address.equals("")) {
                InputStream incomingStream = Connector.openDataInputStream(Settings.getServerLookupUrl());
                char c;
                boolean endFound = false;
                String tmp = "";
                while (!endFound) {
                    c = (char) incomingStream.read();
                    tmp += c;
                    // At end of stream read returns -1, and casting it to char gives the same
                    // value as (char) -1, so the loop also stops there.
                    if (c == '\n' || c == (char) -1) {
                        endFound = true;
                    }
                }
                incomingStream.close();
                incomingStream = null;
                // Drops the first two space-separated fields and keeps the third; "a b h:p c\n"
                // becomes "b h:p c\n", then "h:p c\n", then "h:p", split at the colon into host
                // and port.
                tmp = tmp.substring(tmp.indexOf(" ") + 1, tmp.length());
                tmp = tmp.substring(tmp.indexOf(" ") + 1, tmp.length());
                tmp = tmp.substring(0, tmp.indexOf(" ") + 1).trim();
                host = tmp.substring(0, tmp.indexOf(":"));
                port = Integer.parseInt(tmp.substring(tmp.indexOf(":") + 1, tmp.length()));
                address = host + ":" + port;
            }
            return 0;
        } catch (Exception e) {
            Telnetra.getErrorScreen().reportError(e, this, "getServerAddress");
            e.printStackTrace();
        }
        return -1;
    }

    public final void requestContactList() {
        byte[] ping = new ContactListParser(1).getBytes();
        writePacket(ping);
    }

    /**
     * When the password is empty the loop never runs and the seed comes back unchanged. Otherwise
     * carry takes the bits of the last charBits above its low byte into the next character's
     * value.
     */
    private int computeHash(final char[] password, final int seed) {
        int hash = seed;
        int i, carry = 0;
        int charBits = 0, mixed = 0;
        for (i = 0; i < password.length; i++) {
            charBits = carry & 0xffffff00;
            charBits |= password[i];

            mixed = hash;
            mixed ^= charBits;
            mixed += charBits;

            charBits <<= 8;
            mixed ^= charBits;

            charBits <<= 8;
            mixed -= charBits;

            charBits <<= 8;
            carry = charBits;
            mixed ^= charBits;
            // The low five bits of mixed give the rotate count from 0 to 31; at 0, mixed >>> 32
            // shifts by 0 in Java, so the OR leaves mixed unchanged.
            int shift = mixed & 0x0000001f;

            // rotate left by shift bits
            hash = mixed << shift | mixed >>> 32 - shift;
        }
        return hash;
    }

    public final boolean isConnected() {
        if (state >= 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isLoggedIn() {
        if (state == 5) {
            return true;
        } else {
            return false;
        }
    }

    private void startKeepAlive() {
        // Every login success starts its own new keep-alive thread.
        state = 5;
        running = true;
        new Runnable() {

            // Byte 0 is 8 and bytes 4 to 7 stay zero, so under the header layout read in
            // receivePacket this is a packet with an empty payload.
            private final byte[] pingPacket = new byte[8];
            public Thread thread = null;

            {
                pingPacket[0] = 8;
                thread = new Thread(this);
                thread.start();
            }

            public final void run() {
                // running is only checked once a minute, so after disconnect the thread can sleep
                // up to 60 seconds before it ends.
                for (; running;) {
                    try {
                        if (state >= 2 && output != null) {
                            writePacket(pingPacket);
                        }
                        Thread.sleep(60000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // The listener is told only after state is 5, so isLoggedIn already returns true inside
        // onLoggedIn.
        listener.onLoggedIn();
    }

    private void handleLoginFailed() {
        state = 0;
        listener.onLoginFailed();
    }

    private byte[] receivePacket() {
        byte data[] = new byte[1];

        if (input != null) {
            boolean waitingForPacket = true;
            byte[] header = new byte[8];
            // Checks available() every 100 ms and only reads once a full 8-byte header is waiting;
            // it gives up when state drops below 2.
            while (waitingForPacket && state >= 2) {
                try {
                    if (input.available() >= 8) {
                        input.read(header, 0, 8);
                        int size = ByteUtils.readInt(header, 4);
                        // Bytes 4 to 7 give the payload length. The upper bound stops 8 + size
                        // from overflowing int when the array is allocated.
                        if (size < 0 || size > Integer.MAX_VALUE - 8) {
                            state = 0;
                            waitingForPacket = false;
                            throw new IOException("Invalid packet size: " + size);
                        }
                        data = new byte[8 + size];
                        System.arraycopy(header, 0, data, 0, 8);
                        int offset = 8;
                        // One read may return fewer bytes than asked for, so reading goes on until
                        // the array is full; at end of stream the rest stays zero.
                        while (offset < data.length) {
                            int count = input.read(data, offset, data.length - offset);
                            if (count < 0) {
                                break;
                            }
                            offset += count;
                        }
                        bytesReceived += (8 + size);
                        waitingForPacket = false;
                    }
                    try {
                        // This also runs after a packet has been read, so each packet costs at
                        // least 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        Telnetra.getErrorScreen().reportError(ex, this, "receivePackage");
                        ex.printStackTrace();
                    }
                } catch (IOException ex) {
                    // The stream is broken: the session ends, and a packet read in part is dropped.
                    state = 0;
                    data = new byte[1];
                    Telnetra.getErrorScreen().reportError(ex, this, "receivePackage");
                    ex.printStackTrace();
                }
            }
        }
        return data;
    }

    public final int connect() {
        // Works only from idle and with an address set; state is 1 while the socket opens and goes
        // back to 0 if that fails.
        if (state != 0 || address == null || address.equals("")) {
            return -1;
        }
        state = 1;
        try {
            StringBuffer pBuf = new StringBuffer();
            pBuf.append("socket://").append(address);
            StreamConnection connection =
                    (StreamConnection) Connector.open(pBuf.toString());
            input = connection.openInputStream();
            output = connection.openOutputStream();
            state = 2;
            return 0;
        } catch (Exception ex) {
            state = 0;
            Telnetra.getErrorScreen().reportError(ex, this, "requestConnect");
            ex.printStackTrace();
        }
        return -1;
    }

    public final int sendLogin(final int status) {
        // Only valid in state 2; moving to 3 makes a second call return -1 until the server
        // answers. Its ok packet sets 5, and its failure packet sets 0.
        if (state != 2) {
            return -1;
        }
        state = 3;
        // Byte 0 holds type 0x15 and byte 4 holds 0x24 = 36, the size of the payload after the
        // 8-byte header (44 - 8). Bytes 8 to 11 hold userNumber and 12 to 15 hold seedHash, both
        // little-endian; byte 16 holds the low byte of status and byte 20 holds 32.
        final byte[] loginData = new byte[44];
        loginData[0] = (byte) 0x15;
        loginData[4] = (byte) 0x24;
        loginData[8] |= (0x000000ff & userNumber);

        loginData[9] |= (0x000000ff & (userNumber >> 8));

        loginData[10] |= (0x000000ff & (userNumber >> 16));

        loginData[11] |= (0x000000ff & (userNumber >> 24));

        loginData[12] |= (0x000000ff & seedHash);

        loginData[13] |= (0x000000ff & (seedHash >> 8));

        loginData[14] |= (0x000000ff & (seedHash >> 16));

        loginData[15] |= (0x000000ff & (seedHash >> 24));

        loginData[16] |= (0x000000ff & status);

        loginData[20] |= (0x000000ff & 32);

        // 0xbe shifted right by 8, 16 or 24 is 0, so message stays 0xbe, and byte 38 becomes
        // (byte) 0xbe.
        int message = 0xbe;
        message |= 0x000000ff & message >> 8;
        message |= 0x000000ff & message >> 16;
        message |= 0x000000ff & message >> 24;
        loginData[38] |= message;
        writePacket(loginData);
        return 0;
    }

    /**
     * Runs on the thread that startReading creates, so the reader loop stays off the caller's
     * thread.
     */
    public final void run() {
        processIncoming();
    }

    public final void sendContactList(Contact[] contacts) {
        byte[] data = ContactListEncoder.encodeContacts(contacts);
        writePacket(data);
    }

    public final int sendMessage(final char text[], int recipient) {
        byte[] textPacket = PacketBuilder.buildPacket(text, recipient);
        writePacket(textPacket);
        return 0;
    }

    /**
     * Synchronized so that keep-alive pings and sends from other threads never mix their bytes on
     * the stream.
     */
    private synchronized void writePacket(byte[] packet) {
        if (output != null) {
            try {
                output.write(packet, 0, packet.length);
                output.flush();
            } catch (IOException ex) {
                Telnetra.getErrorScreen().reportError(ex, this, "sendPackage");
                ex.printStackTrace();
            }
            bytesSent += packet.length;
        }
    }

    public final void sendStatus(final int status, final char[] description) {
        Packet p = null;
        if (description != null && description.length != 0) {
            // With a description, status 2 becomes 0x04, 3 becomes 0x05, 0x14 becomes 0x16 and
            // 0x01 becomes 0x15; any other status is used as it is.
            p = new Packet((status == 2 ? 0x04 : (status == 3 ? 0x05 : ((status == 0x14 ? 0x16
                            : (status == 0x01 ? 0x15 : status))))), description, 0, false);
        } else {
            p = new Packet(status, false);
        }
        writePacket(p.data);
    }

    public final void setServerAddress(String address) {
        // An empty or null address changes nothing. Any other value must be "host:port", or
        // indexOf returns -1 and substring throws.
        if (address == null || address.equals("")) {
            return;
        }
        this.address = address;
        host = address.substring(0, address.indexOf(":"));
        port = Integer.parseInt(address.substring(address.indexOf(":") + 1, address.length()));
    }

    public final void startReading() {
        // Each call starts another reader thread running processIncoming on the same streams.
        Thread gg = new Thread(this);
        gg.start();
    }

    public final void disconnect() {
        // Written first, while output is still open. Then running and state stop the keep-alive
        // and reader loops, and the streams are closed.
        writePacket(new Packet(0x0001, false).data);
        running = false;
        state = 0;
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
