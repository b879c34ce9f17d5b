/*
 * Checks how failed connect attempts show up: a lookup URL that nobody answers, a lookup reply
 * with no line end, a wrong password, a host with nothing listening, and a connection reset
 * partway through a packet. Every test shares one MIDlet and the static Settings, so the methods
 * run in name order and rely on what earlier ones left. The second a_ test, for instance, still
 * uses number 1001, password ala123 and the empty host set by the first. Results are polled from
 * the console rows and the error screen, because connecting runs off the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import telnetra.Telnetra;

/** The ways connecting fails. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    /**
     * A null home makes Phone.launch use an in-memory record store; Phone.start returns once the
     * main menu is shown.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startServer();
        Phone.start(null);
    }

    /**
     * Binds a free ephemeral port and closes it on return, giving a port that nothing listens on,
     * so any connection to it is refused.
     */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static List<String> console() {
        return Phone.rows((MenuScreen) Phone.field(Phone.controller(), "console"));
    }

    @Test
    public void a_lookupNotAnsweringShowsTheErrorAndWhere() throws Exception {
        Settings.setUserNumber(1001);
        Settings.setPassword("ala123");
        // An empty host makes the connect go through the lookup URL, here one on a port that
        // refuses connections.
        Settings.setServerAddress("");
        Settings.setServerLookupUrl("http://127.0.0.1:" + closedPort() + "/appsvc");
        Phone.choose("połącz");
        Phone.await("lookup error", () -> console().contains("błąd:nie można pobrać adresu serwera!"));
        List<String> errors = Phone.rows(Telnetra.getErrorScreen());
        // The error screen lists where the failure happened: the class, the method
        // getServerAddress and a row holding the refused-connection message.
        assertTrue(errors.toString(), errors.contains("at: unnamed.PacketConnection"));
        assertTrue(errors.contains("getServerAddress"));
        assertTrue(errors.toString(), errors.stream().anyMatch(l -> l.contains("Connection refused")));
    }

    @Test
    public void a_lookupWithoutALineEndStillGivesTheAddress() throws Exception {
        ((Telnetra) Telnetra.getMidlet()).startApp();
        String address = "127.0.0.1:" + closedPort();
        HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.createContext("/", exchange -> {
            // The body ends right after the last token, with no line end; the third
            // space-separated token is the address the console must report, and it points at a
            // closed port, so the connection after the lookup fails.
            byte[] body = ("0 0 " + address + " 127.0.0.1").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lookup.start();
        Settings.setServerLookupUrl("http://127.0.0.1:" + lookup.getAddress().getPort() + "/appsvc");
        Phone.choose("połącz");
        Phone.await("looked-up address", () -> console().contains("adres:" + address));
        // The refused connection ends on the session thread before the next test shows the menu.
        Phone.await("connection error",
                () -> console().lastIndexOf("błąd:błąd przy łączeniu!") > console().indexOf("adres:" + address));
        lookup.stop(0);
    }

    @Test
    public void b_wrongPasswordReportsTheFailureAndBackReturnsToTheMenu() throws Exception {
        ((Telnetra) Telnetra.getMidlet()).startApp();
        Phone.connect(1001, "zle");
        Phone.await("login failure", () -> Phone.rows().contains("błąd:logowanie nieudane!"));
        Phone.command("wróć");
        assertTrue(Phone.screen() instanceof MainMenu);
    }

    @Test
    public void c_noServerAtTheHostReportsTheConnectionError() throws Exception {
        Settings.setPassword("ala123");
        Settings.setServerAddress("127.0.0.1:" + closedPort());
        // The console already holds the same error row from earlier tests, so only a row at index
        // before or later counts; with 12 rows before, for example, the last error row must sit at
        // index 12 or above.
        final int before = console().size();
        Phone.choose("połącz");
        // The refused connection ends on the session thread before the next test shows the menu.
        Phone.await("connection error",
                () -> console().lastIndexOf("błąd:błąd przy łączeniu!") >= before);
        List<String> lines = console();
        assertEquals("nie ma połączenia z serwerem gg,", lines.get(lines.lastIndexOf("błąd:błąd przy łączeniu!") + 1));
        assertTrue(Phone.screen() instanceof ErrorScreen);
    }

    @Test
    public void d_aConnectionDroppedWhileAPacketArrivesEndsTheSession() throws Exception {
        ((Telnetra) Telnetra.getMidlet()).startApp();
        try (ServerSocket server = new ServerSocket(0)) {
            Settings.setServerAddress("127.0.0.1:" + server.getLocalPort());
            Phone.choose("połącz");
            try (Socket s = server.accept()) {
                s.getOutputStream().write(new byte[] {1, 0, 0, 0, 4, 0, 0, 0, 7}); // a seed cut short
                // The pause lets the MIDlet read the partial bytes and block waiting for the rest;
                // linger 0 then makes the close reset the connection instead of ending it
                // normally.
                Phone.sleep(300);
                s.setSoLinger(true, 0);
            }
        }
        // Returns once no thread is inside processIncoming, so the error screen holds the whole
        // failure.
        Phone.awaitSessionEnd();
        assertTrue(Phone.rows(Telnetra.getErrorScreen()).contains("receivePackage"));
    }
}
