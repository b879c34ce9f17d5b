package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ChatServer;

/** A second user, a few lines that speak the protocol to the chat server stand-in. */
final class Peer {
    final int number;
    private final Socket socket;
    private final OutputStream out;
    final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    Peer(int number, String password, int status) throws IOException {
        this.number = number;
        socket = new Socket("127.0.0.1", Phone.port());
        out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] seed = read(in);
        byte[] login = new byte[20];
        ByteUtils.writeInt(login, 8, number);
        ByteUtils.writeInt(login, 12, ChatServer.hash(password, ByteUtils.readInt(seed, 8)));
        ByteUtils.writeInt(login, 16, status);
        send(0x15, login);
        if (ByteUtils.readInt(read(in), 0) != 0x03) {
            throw new IOException("login failed");
        }
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    received.add(read(in));
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(0x12, new byte[8]); // an empty notify list: from now on messages come at once
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        byte[] data = new byte[8 + ByteUtils.readInt(header, 4)];
        System.arraycopy(header, 0, data, 0, 8);
        in.readFully(data, 8, data.length - 8);
        return data;
    }

    /** Sends a packet of this type; body holds the whole packet, its header left empty. */
    void send(int type, byte[] body) throws IOException {
        ByteUtils.writeInt(body, 0, type);
        ByteUtils.writeInt(body, 4, body.length - 8);
        out.write(body);
        out.flush();
    }

    /** Watches these numbers (the notify list). */
    void watch(int... numbers) throws IOException {
        byte[] body = new byte[8 + 5 * numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            ByteUtils.writeInt(body, 8 + 5 * i, numbers[i]);
        }
        send(0x10, body);
    }

    void status(int status, String description) throws IOException {
        byte[] text = ByteUtils.encodeText(description.toCharArray());
        byte[] body = new byte[12 + text.length + 1];
        ByteUtils.writeInt(body, 8, status);
        System.arraycopy(text, 0, body, 12, text.length);
        send(0x02, body);
    }

    void message(int to, String text) throws IOException {
        send(0x0B, PacketBuilder.buildPacket(text.toCharArray(), to));
    }

    /** The next packet of this type, waiting up to 10 s. */
    byte[] next(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        byte[] p;
        while ((p = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (ByteUtils.readInt(p, 0) == type) {
                return p;
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    /** The text of the next message received. */
    String nextMessage() throws InterruptedException {
        return new String(MessageParser.parseMessage(next(0x0A)).text);
    }

    /** The next status change this peer is told of. */
    Contact nextStatus() throws InterruptedException {
        return new StatusParser(next(0x0F)).getFirstContact();
    }

    void close() throws IOException {
        socket.close();
    }
}
