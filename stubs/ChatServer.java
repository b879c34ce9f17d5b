// Stand-in for the chat server that the MIDlet logs in to, which cannot be had here. Written from
// what the client sends and parses (PacketConnection and its parsers): little-endian packets of an
// 8-byte header (type, payload length) and a payload; seed and login with the client's password
// hash, the contact list, notify lists, statuses and messages. A message to a user who is not
// logged in, or whose notify list has not arrived yet, is kept, and handed over once that list
// arrives, after its contact list, so that the client knows its sender. A second port answers the
// server-address lookup over HTTP. Accounts come from stubs/accounts.txt.
// Start: java stubs/ChatServer.java PORT [HTTPPORT] [ACCOUNTS]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ChatServer {
    static final int NOT_AVAILABLE = 1, NOT_AVAILABLE_DESC = 0x15, INVISIBLE = 0x14, INVISIBLE_DESC = 0x16;

    static final class Account {
        int number;
        String password;
        String name;
        int[] contacts;
    }

    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<Integer, Session> online = new HashMap<>();
    private final Map<Integer, List<byte[]>> waiting = new HashMap<>();
    private final ServerSocket serverSocket;
    private final HttpServer http;
    private final Random random = new Random();
    private int sequence = 0;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        ChatServer server = start(port, httpPort, args.length > 2 ? args[2] : "stubs/accounts.txt");
        System.out.println("chat server on 127.0.0.1:" + server.getPort()
                + ", lookup on http://127.0.0.1:" + server.getHttpPort() + "/");
    }

    /** Port 0 takes a free port; getPort and getHttpPort tell which. */
    public static ChatServer start(int port, int httpPort, String accountsFile) throws IOException {
        ChatServer server = new ChatServer(port, httpPort, accountsFile);
        Thread acceptor = new Thread(server::acceptLoop, "chat-server");
        acceptor.setDaemon(true);
        acceptor.start();
        server.http.start();
        return server;
    }

    private ChatServer(int port, int httpPort, String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";", -1);
            Account a = new Account();
            a.number = Integer.parseInt(f[0].trim());
            a.password = f[1];
            a.name = f[2];
            String[] numbers = f.length > 3 && !f[3].trim().isEmpty() ? f[3].split(",") : new String[0];
            a.contacts = new int[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                a.contacts[i] = Integer.parseInt(numbers[i].trim());
            }
            accounts.put(a.number, a);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // The chat socket is bound to the loopback address only, so only clients on the same
        // machine can connect, unlike the real chat server, which takes connections over the
        // network.
        serverSocket = new ServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", exchange -> {
            // The lookup reads nothing from the request and always answers with this server's own
            // loopback address and port, where the real lookup service names a public server.
            byte[] body = ("0 0 127.0.0.1:" + getPort() + " 127.0.0.1\n").getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new Session(socket), "chat-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The password hash the client computes from the seed (PacketConnection.computeHash). */
    public static int hash(String password, int seed) {
        int result = seed;
        int shifted = 0;
        for (int i = 0; i < password.length(); i++) {
            int x = (shifted & 0xffffff00) | password.charAt(i);
            int y = (result ^ x) + x;
            x <<= 8;
            y ^= x;
            x <<= 8;
            y -= x;
            x <<= 8;
            shifted = x;
            y ^= x;
            int bits = y & 0x1f;
            result = (y << bits) | (y >>> (32 - bits));
        }
        return result;
    }

    static int readInt(byte[] data, int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | (data[at + 3] & 0xff) << 24;
    }

    static void writeInt(byte[] data, int at, int value) {
        for (int i = 0; i < 4; i++) {
            data[at + i] = (byte) (value >> (8 * i));
        }
    }

    /** A whole packet: header with type and payload length, then the payload. */
    static byte[] packet(int type, byte[] payload) {
        byte[] p = new byte[8 + payload.length];
        writeInt(p, 0, type);
        writeInt(p, 4, payload.length);
        System.arraycopy(payload, 0, p, 8, payload.length);
        return p;
    }

    /** The bytes from start up to (not including) the first zero byte or the end. */
    static byte[] zeroTerminated(byte[] data, int start) {
        int end = start;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        byte[] text = new byte[Math.max(0, end - start)];
        System.arraycopy(data, start, text, 0, text.length);
        return text;
    }

    static boolean hasDescription(int status) {
        return status == 4 || status == 5 || status == NOT_AVAILABLE_DESC || status == INVISIBLE_DESC;
    }

    /** What other users see: invisible shows as not available. */
    static int visibleStatus(int status) {
        if (status == INVISIBLE) {
            return NOT_AVAILABLE;
        }
        return status == INVISIBLE_DESC ? NOT_AVAILABLE_DESC : status;
    }

    static boolean available(int status) {
        int s = visibleStatus(status);
        return s != NOT_AVAILABLE && s != NOT_AVAILABLE_DESC;
    }

    /** One status entry: number, status, 9 bytes of address and version, then the description. */
    static byte[] statusEntry(int number, int status, byte[] description, boolean withLength) {
        boolean desc = hasDescription(status) && description.length > 0;
        byte[] e = new byte[14 + (desc ? (withLength ? 1 : 0) + description.length : 0)];
        writeInt(e, 0, number);
        e[4] = (byte) status;
        if (desc) {
            if (withLength) {
                e[14] = (byte) description.length;
            }
            System.arraycopy(description, 0, e, e.length - description.length, description.length);
        }
        return e;
    }

    final class Session implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final Set<Integer> watched = new HashSet<>();
        private Account account;
        private int status = NOT_AVAILABLE;
        private byte[] description = new byte[0];
        private boolean listed;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(byte[] packet) {
            synchronized (out) {
                try {
                    out.write(packet);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int seed = random.nextInt();
                byte[] seedPayload = new byte[4];
                writeInt(seedPayload, 0, seed);
                send(packet(0x01, seedPayload));
                byte[] header = new byte[8];
                while (true) {
                    in.readFully(header);
                    byte[] data = new byte[8 + readInt(header, 4)];
                    System.arraycopy(header, 0, data, 0, 8);
                    in.readFully(data, 8, data.length - 8);
                    if (account == null && readInt(data, 0) != 0x15) {
                        continue;
                    }
                    if (!handle(data, seed)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                logout();
                close();
            }
        }

        private boolean handle(byte[] data, int seed) {
            switch (readInt(data, 0)) {
                case 0x15:
                    return login(data, seed);
                case 0x16:
                    sendContactList();
                    break;
                case 0x10:
                    synchronized (ChatServer.this) {
                        watched.clear();
                        List<byte[]> entries = new ArrayList<>();
                        for (int at = 8; at + 5 <= data.length; at += 5) {
                            watched.add(readInt(data, at));
                        }
                        for (int number : watched) {
                            Session s = online.get(number);
                            if (s != null && available(s.status)) {
                                entries.add(statusEntry(number, s.status, s.description, true));
                            }
                        }
                        sendNotifyReply(entries);
                    }
                    sendWaiting();
                    break;
                case 0x12:
                    synchronized (ChatServer.this) {
                        watched.clear();
                    }
                    sendWaiting();
                    break;
                case 0x0D:
                    synchronized (ChatServer.this) {
                        int number = readInt(data, 8);
                        watched.add(number);
                        Session s = online.get(number);
                        List<byte[]> entries = new ArrayList<>();
                        if (s != null && available(s.status)) {
                            entries.add(statusEntry(number, s.status, s.description, true));
                        }
                        sendNotifyReply(entries);
                    }
                    break;
                case 0x02:
                    setStatus(readInt(data, 8), data.length > 12 ? zeroTerminated(data, 12) : new byte[0]);
                    break;
                case 0x0B:
                    deliver(readInt(data, 8), zeroTerminated(data, 20));
                    break;
                default:
                    // 0x08 ping and anything else: accepted
            }
            return true;
        }

        private boolean login(byte[] data, int seed) {
            Account a = accounts.get(readInt(data, 8));
            if (account != null || a == null || readInt(data, 12) != hash(a.password, seed)) {
                System.out.println("login failed: " + readInt(data, 8));
                send(packet(0x09, new byte[0]));
                return false;
            }
            synchronized (ChatServer.this) {
                Session old = online.get(a.number);
                if (old != null) {
                    old.close();
                }
                account = a;
                online.put(a.number, this);
                send(packet(0x03, new byte[0]));
            }
            System.out.println("logged in: " + a.number);
            setStatus(readInt(data, 16), new byte[0]);
            return true;
        }

        /** The messages kept for this user until its notify list arrived. */
        private void sendWaiting() {
            List<byte[]> messages;
            synchronized (ChatServer.this) {
                listed = true;
                messages = waiting.remove(account.number);
            }
            if (messages != null) {
                for (byte[] m : messages) {
                    send(m);
                }
            }
        }

        private void sendContactList() {
            StringBuilder records = new StringBuilder();
            for (int number : account.contacts) {
                Account c = accounts.get(number);
                String name = c != null ? c.name : String.valueOf(number);
                records.append(";;;").append(name).append(";;;").append(number).append(";0\r\n");
            }
            byte[] all = records.toString().getBytes(StandardCharsets.ISO_8859_1);
            int part = 64;
            int at = 0;
            do {
                int n = Math.min(part, all.length - at);
                byte[] payload = new byte[1 + n];
                payload[0] = (byte) (at + n < all.length ? 0x04 : 0x06);
                System.arraycopy(all, at, payload, 1, n);
                send(packet(0x10, payload));
                at += n;
            } while (at < all.length);
        }

        private void sendNotifyReply(List<byte[]> entries) {
            if (entries.isEmpty()) {
                return;
            }
            int length = 0;
            for (byte[] e : entries) {
                length += e.length;
            }
            byte[] payload = new byte[length];
            int at = 0;
            for (byte[] e : entries) {
                System.arraycopy(e, 0, payload, at, e.length);
                at += e.length;
            }
            send(packet(0x11, payload));
        }

        /** Stores the status and tells every logged-in user who watches this one. */
        private void setStatus(int newStatus, byte[] newDescription) {
            synchronized (ChatServer.this) {
                status = newStatus;
                description = newDescription;
                int shown = visibleStatus(status);
                byte[] change = packet(0x0F, statusEntry(account.number, shown, description, false));
                for (Session s : online.values()) {
                    if (s != this && s.watched.contains(account.number)) {
                        s.send(change);
                    }
                }
            }
            System.out.println("status of " + account.number + ": " + newStatus);
        }

        private void deliver(int recipient, byte[] text) {
            byte[] payload = new byte[16 + text.length + 1];
            writeInt(payload, 0, account.number);
            synchronized (ChatServer.this) {
                writeInt(payload, 4, ++sequence);
                writeInt(payload, 8, (int) (System.currentTimeMillis() / 1000));
                writeInt(payload, 12, 0x04);
                System.arraycopy(text, 0, payload, 16, text.length);
                byte[] message = packet(0x0A, payload);
                Session s = online.get(recipient);
                if (s != null && s.listed) {
                    s.send(message);
                } else {
                    waiting.computeIfAbsent(recipient, k -> new ArrayList<>()).add(message);
                }
            }
            System.out.println("message " + account.number + " -> " + recipient);
        }

        private void logout() {
            if (account == null) {
                return;
            }
            synchronized (ChatServer.this) {
                if (online.get(account.number) != this) {
                    return;
                }
                online.remove(account.number);
            }
            setStatus(NOT_AVAILABLE, new byte[0]);
            System.out.println("logged out: " + account.number);
        }
    }
}
