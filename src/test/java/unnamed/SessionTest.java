package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import telnetra.Telnetra;

/**
 * Logged in through the server-address lookup: own status, contact statuses, contacts,
 * statistics and logging out, then a new start with the stored settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    static File home;
    static Peer bolek;

    @BeforeClass
    public static void logIn() throws Exception {
        Phone.startServer();
        // Bolek logs in before the MIDlet and watches 1001, so every status change of the MIDlet's
        // user reaches him as a packet.
        bolek = new Peer(1002, "bolek", 2);
        bolek.watch(1001);
        home = Phone.tempHome();
        Phone.start(home);
        Settings.setUserNumber(1001);
        Settings.setPassword("ala123");
        Settings.setServerAddress("");
        Settings.setServerLookupUrl("http://127.0.0.1:" + Phone.server.getHttpPort() + "/appsvc");
        Phone.choose("połącz");
        // Waiting for all four rows makes sure the whole contact list has arrived before any test
        // runs.
        Phone.await("contact list", () -> Phone.screen() instanceof ContactListScreen && Phone.screen().itemCount() == 4);
    }

    /**
     * A screen switch after a menu choice can lag behind the key press, so tests poll for the list
     * instead of checking it once.
     */
    static void toContactList() {
        Phone.await("contact list", () -> Phone.screen() instanceof ContactListScreen);
    }

    /** Opens the contact form from the options' "kontakty >" menu. */
    static Form contactForm(String option) {
        Phone.command("opcje");
        Phone.choose("kontakty >");
        Phone.choose(option);
        return Phone.awaitShown(ContactForm.class);
    }

    static TextField field(Form form, int index, String value) {
        TextField f = (TextField) form.get(index);
        f.setString(value);
        return f;
    }

    @Test
    public void a_emptyHostLogsInAtTheLookedUpAddress() {
        assertEquals("127.0.0.1:" + Phone.server.getPort(), GaduController.getSession().address);
        Phone.await("Bolek available", () -> Phone.row("Bolek").colorIndex == 5);
        assertEquals(Arrays.asList("Bolek", "Celina", "Darek", "Filip"), Phone.rows(Phone.contactList()));
    }

    @Test
    public void b_ownStatusChangesTheIconAndThePeerSeesIt() throws Exception {
        // Each row holds the menu entry, the status type Bolek must be told of, and the icon
        // object the list must then show.
        Object[][] statuses = {{"zaraz wracam", 3, Icons.awayIcon}, {"niewidoczny", 1, Icons.offlineIcon},
                {"dostępny", 2, Icons.onlineIcon}};
        // Drops packets queued earlier, so nextStatus reads only the changes made here.
        bolek.received.clear();
        for (Object[] s : statuses) {
            Phone.command("opcje");
            Phone.choose("zmień status/opis >");
            Phone.choose((String) s[0]);
            toContactList();
            assertSame(s[2], Phone.field(Phone.contactList(), "mainIcon"));
            Contact seen = bolek.nextStatus();
            assertEquals(1001, seen.uin);
            assertEquals(s[1], (int) seen.type);
        }
        Phone.command("opcje");
        Phone.choose("zmień status/opis >");
        Phone.choose("ustaw opis...");
        TextBox box = Phone.awaitShown(TextBox.class);
        box.setString("na obiedzie");
        Phone.command("ok");
        toContactList();
        Contact seen = bolek.nextStatus();
        assertEquals(4, seen.type);
        assertEquals("na obiedzie", new String(seen.description));

        Phone.command("opcje");
        Phone.choose("zmień status/opis >");
        Phone.command("anuluj");
        toContactList();
    }

    @Test
    public void c_contactStatusesChangeTheRowsAndTheirOrder() throws Exception {
        // Filip logs in with status 3; the wait label calls colour index 7 away, and his row moves
        // above Celina and Darek.
        Peer filip = new Peer(1006, "filip", 3);
        Phone.await("Filip away", () -> Phone.row("Filip").colorIndex == 7);
        assertEquals(Arrays.asList("Bolek", "Filip", "Celina", "Darek"), Phone.rows(Phone.contactList()));
        filip.status(2, "");
        Phone.await("Filip available", () -> Phone.row("Filip").colorIndex == 5);
        filip.status(4, "w pracy");
        Phone.await("Filip's description", () -> ((ContactItem) Phone.row("Filip").data).type == 4);
        Phone.select("Filip");
        Phone.command("opcje");
        List<String> options = Phone.rows();
        assertEquals("w pracy", options.get(options.indexOf("opis:") + 1));
        Phone.choose("powrot");
        toContactList();

        // Closing Bolek's socket makes the server report him off line, and his row drops below
        // Filip's.
        bolek.close();
        Phone.await("Bolek off line", () -> Phone.row("Bolek").colorIndex == 6);
        assertEquals(Arrays.asList("Filip", "Bolek", "Celina", "Darek"), Phone.rows(Phone.contactList()));
    }

    @Test
    public void d_contactsAreAddedEditedSavedAndRemoved() throws Exception {
        Form form = contactForm("dodaj kontakt");
        field(form, 0, "Ewa");
        field(form, 1, "1005");
        Phone.command("ok");
        toContactList();
        assertEquals(Arrays.asList("Filip", "Bolek", "Celina", "Darek", "Ewa"), Phone.rows(Phone.contactList()));
        new Peer(1005, "ewa", 2);
        Phone.await("Ewa available", () -> Phone.row("Ewa").colorIndex == 5);
        assertEquals(Arrays.asList("Ewa", "Filip", "Bolek", "Celina", "Darek"), Phone.rows(Phone.contactList()));

        form = contactForm("dodaj kontakt");
        // A number without a name, and below a name with a number that is not digits, are both
        // expected to add nothing, so the count stays 5.
        field(form, 1, "1007");
        Phone.command("ok");
        toContactList();
        assertEquals(5, Phone.contactList().itemCount());
        form = contactForm("dodaj kontakt");
        field(form, 0, "Gienek");
        field(form, 1, "-");
        Phone.command("ok");
        toContactList();
        assertEquals(5, Phone.contactList().itemCount());

        Phone.select("Filip");
        form = contactForm("edytuj kontakt");
        assertEquals("1006", ((TextField) form.get(1)).getString());
        field(form, 0, "Filipek");
        Phone.command("ok");
        toContactList();
        assertTrue(Phone.rows(Phone.contactList()).contains("Filipek"));

        Phone.command("opcje");
        Phone.choose("kontakty >");
        Phone.choose("zapisz listę kontatków");
        Phone.awaitShown(NoticeCanvas.class);
        assertEquals("lista kontaktów zapisana", Phone.field(Phone.shown(), "text"));
        toContactList();

        Phone.select("Darek");
        Phone.command("opcje");
        Phone.choose("kontakty >");
        Phone.choose("usuń kontakt");
        toContactList();
        assertFalse(Phone.rows(Phone.contactList()).contains("Darek"));
        // Settings still holds the five contacts saved above, Darek included, since the removal
        // changed only the shown list; the new start in f_ expects Darek back.
        assertEquals(5, Settings.getContacts().length);
        Settings.serialize();
    }

    @Test
    public void e_statisticsShowEarlierAndThisSession() {
        Phone.command("opcje");
        Phone.choose("statystyki");
        Phone.await("statistics", () -> Phone.screen() instanceof SessionStatsScreen);
        int sent = GaduController.getSession().getBytesSent();
        int received = GaduController.getSession().getBytesReceived();
        // Sizes use integer division, so 3000 sent bytes show as 2 kB (3000 B); earlier sessions
        // read 0 because the home is fresh.
        assertEquals(Arrays.asList("wysłane/odebrane", "poprzednie sesje: 0 kB (0 B) / 0 kB (0 B)",
                "obecna sesja: " + sent / 1024 + " kB (" + sent + " B) / " + received / 1024 + " kB (" + received + " B)"),
                Phone.rows());
        Phone.key(Phone.gameKey(javax.microedition.lcdui.Canvas.FIRE));
        toContactList();
    }

    @Test
    public void f_logOutTellsTheServerStoresTheTotalsAndEnds() throws Exception {
        // Celina watches 1001, so she is told when it logs out.
        Peer celina = new Peer(1003, "celina", 2);
        celina.watch(1001);
        PacketConnection session = GaduController.getSession();
        // Waiting until her status has reached the MIDlet makes sure the logout comes after her
        // login.
        Phone.await("Celina's status", () -> ((ContactItem) Phone.row("Celina").data).type == 2);
        // Counts taken before logout are passed to the child JVM as system properties, which it
        // compares with the stored totals.
        String sent = "sent=" + session.getBytesSent();
        String received = "received=" + session.getBytesReceived();
        Phone.command("opcje");
        Phone.choose(new String(Labels.exitApp));
        Contact seen = celina.nextStatus();
        assertEquals(1001, seen.uin);
        // Logging out shows as status type 1, the type Bolek saw in b_ after choosing niewidoczny.
        assertEquals(1, seen.type);
        Phone.awaitEnd();
        Phone.awaitSessionEnd();
        // The error count must stay the same half a second after the session thread ended, so
        // ending the session adds no error rows.
        int errors = Telnetra.getErrorScreen().itemCount();
        Phone.sleep(500);
        assertEquals(errors, Telnetra.getErrorScreen().itemCount());

        assertEquals(0, Phone.inNewJvm(home, SessionTest.class, "aNewStartLoadsTheStoredListAndTotals", sent, received));
    }

    static void aNewStartLoadsTheStoredListAndTotals() {
        assertEquals((int) Integer.getInteger("sent"), Settings.getTotalSent());
        assertEquals((int) Integer.getInteger("received"), Settings.getTotalReceived());
        Phone.login(1001, "ala123");
        List<String> console = Phone.rows((MenuScreen) Phone.field(Phone.controller(), "console"));
        assertTrue(console.toString(), console.containsAll(Arrays.asList("adres serwera: 127.0.0.1:" + Phone.port(),
                "połączenie otwarte,", "połączony!", "logowanie...", "zalogowany :)")));
        // Compared as sets, since row order depends on the statuses in the new session; Darek is
        // back and Filipek is kept, as saved in d_.
        assertEquals(new HashSet<>(Arrays.asList("Bolek", "Celina", "Darek", "Ewa", "Filipek")),
                new HashSet<>(Phone.rows(Phone.contactList())));
    }
}
