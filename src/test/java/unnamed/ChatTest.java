/*
 * Drives the program end to end: a server is started, the phone logs in once as 1001, and the
 * tests run in name order because each one starts on the screen the last one left behind. For
 * example, e_ starts on Celina's chat, which d_ opened. The static peers and bolekChat carry state
 * from one test to the next. openChat and endChat move between the contact list and a chat using
 * the same command labels that ContactListScreen and OptionsMenu match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Logged in with the host set: the contact list from the server, then chats with peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    static Peer bolek;
    static Peer celina;
    static TextInput bolekChat;

    @BeforeClass
    public static void logIn() throws Exception {
        Phone.startServer();
        // Darek's peer is created before the phone starts and logs in, with type 2, which test a_
        // then waits to see on his contact.
        new Peer(1004, "darek", 2);
        Phone.start(null);
        Phone.login(1001, "ala123");
        bolek = new Peer(1002, "bolek", 2);
        celina = new Peer(1003, "celina", 3);
    }

    static ContactItem contact(String name) {
        return (ContactItem) Phone.row(name).data;
    }

    /** Opens the chat with this contact from the contact list. */
    static TextInput openChat(String name) {
        Phone.select(name);
        Phone.command("rozmawiaj");
        // The switch to the chat comes later, so the helper waits for a TextInput before it casts
        // the screen.
        Phone.await("chat", () -> Phone.screen() instanceof TextInput);
        return (TextInput) Phone.screen();
    }

    /** "zakończ rozmowę" in the chat's options menu: back to the contact list. */
    static void endChat() {
        Phone.command("opcje");
        // In chat mode this row of OptionsMenu calls controller.showScreen, and the helper waits
        // until the contact list is current again.
        Phone.choose("zakończ rozmowę");
        Phone.await("contact list", () -> Phone.screen() instanceof ContactListScreen);
    }

    @Test
    public void a_loginWithAHostShowsTheServersContactsSorted() {
        // The type is set before the list is sorted and its rows added again.
        Phone.await("Darek available, all rows back",
                () -> contact("Darek").type == 2 && Phone.rows().size() == 4);
        // The available contact, Darek, comes first and the rest follow by name, the same rule
        // ContactOrderTest checks.
        assertEquals(Arrays.asList("Darek", "Bolek", "Celina", "Filip"), Phone.rows());
        assertEquals(5, contact("Darek").textItem.colorIndex);
        assertEquals(0, contact("Bolek").textItem.colorIndex);
    }

    @Test
    public void b_systemEditorSendsTheTypedText() throws Exception {
        // Editor mode 0 makes "napisz" open a MessageBox for the text, instead of typing in place.
        Settings.setEditorMode(0);
        TextInput chat = openChat("Bolek");
        bolekChat = chat;
        assertEquals("rozmowa z Bolek", new String(chat.message));
        Phone.command("napisz");
        TextBox box = Phone.awaitShown(MessageBox.class);
        box.setString("zażółć gęślą jaźń");
        Phone.command("wyślij");
        assertEquals("zażółć gęślą jaźń", bolek.nextMessage());
        assertEquals("", box.getString());
        Phone.await("chat again", () -> Phone.screen() == chat);
        assertTrue(Phone.rows().contains("zażółć gęślą jaźń"));

        // Sending again with the box left empty must not change the session's sent byte count;
        // "anuluj" then returns to the same chat.
        int sent = GaduController.getSession().getBytesSent();
        Phone.command("napisz");
        Phone.awaitShown(MessageBox.class);
        Phone.command("wyślij");
        assertEquals(sent, GaduController.getSession().getBytesSent());
        Phone.command("anuluj");
        Phone.await("chat again", () -> Phone.screen() == chat);
    }

    @Test
    public void c_receivedMessagesShowInTheChatAndAreListedUntilRead() throws Exception {
        endChat();
        bolek.message(1001, "cześć Ala");
        TextInput chat = contact("Bolek").getChat();
        Phone.await("message in the chat", () -> Phone.rows(chat).contains("cześć Ala"));
        // The private messageBlink field is read by reflection. A timer of 1000 or more marks an
        // unread message from Bolek.
        BlinkingImage blink = (BlinkingImage) Phone.field(contact("Bolek"), "messageBlink");
        assertTrue(blink.timer >= 1000);

        // Style 1 puts a header row ending in the sender's name just before the text. It is reset
        // to 0 so later tests see plain rows.
        Settings.setMessageStyle((byte) 1);
        bolek.message(1001, "druga, café");
        Phone.await("message with a header", () -> Phone.rows(chat).contains("druga, café"));
        List<String> rows = Phone.rows(chat);
        assertTrue(rows.get(rows.size() - 2).endsWith(" Bolek"));
        Settings.setMessageStyle((byte) 0);

        // A sender who is not on the list gets a row named by its number, here 1005.
        Peer ewa = new Peer(1005, "ewa", 2);
        ewa.message(1001, "kim jestem?");
        Phone.await("a row for the stranger", () -> Phone.rows().contains("1005"));

        Phone.command("opcje");
        List<String> options = Phone.rows();
        // OptionsMenu lists the online contacts right after the "nowa wiadomość:" label, so 1005
        // is the row that follows it.
        assertEquals("1005", options.get(options.indexOf("nowa wiadomość:") + 1));
        Phone.choose("1005");
        Phone.await("chat", () -> Phone.screen() == contact("1005").getChat());
        Phone.command("opcje");
        assertFalse(Phone.rows().contains("nowa wiadomość:"));
        Phone.choose("zakończ rozmowę");
        Phone.await("contact list", () -> Phone.screen() instanceof ContactListScreen);
        // Reopening Bolek's chat gives back the same TextInput, and his blink timer returns to -3,
        // its idle value.
        assertEquals(chat, openChat("Bolek"));
        assertEquals(-3, blink.timer);
    }

    @Test
    public void d_inlineEditorTypesByRepeatedPresses() throws Exception {
        endChat();
        // In editor mode 1 keys are pressed repeatedly: three presses of 4 give "i" and one press
        // of 6 gives "m", so "4446" gives "im".
        Settings.setEditorMode(1);
        TextInput chat = openChat("Celina");
        Phone.keys("4446");
        Phone.command("wyślij");
        assertEquals("im", celina.nextMessage());
        assertTrue(Phone.rows().contains("im"));
        assertEquals("", Phone.field(chat, "text"));

        // Holding '*' sets caseMode to 1, so the 2 key gives "A". Holding '1' moves the cursor
        // from 1 to 0, so the 3 key then puts "D" before it, which gives "DA".
        MainCanvas.getInstance().keyPressed('*');
        Phone.await("case switched", () -> (Integer) Phone.field(chat, "caseMode") == 1);
        MainCanvas.getInstance().keyReleased('*');
        Phone.keys("2");
        Phone.await("letter committed", () -> (Integer) Phone.field(chat, "cursor") == 1);
        MainCanvas.getInstance().keyPressed('1');
        Phone.await("cursor moved left", () -> (Integer) Phone.field(chat, "cursor") == 0);
        MainCanvas.getInstance().keyReleased('1');
        Phone.keys("3");
        Phone.command("wyślij");
        assertEquals("DA", celina.nextMessage());
    }

    @Test
    public void e_starAndHashWriteAndCycleTheirSymbols() throws Exception {
        // This test continues in Celina's chat with caseMode still 1, so "4446" gives "IM". A
        // second press of '#' turns "#" into "@", and '*' adds a new "*" that backspace later
        // removes.
        TextInput chat = (TextInput) Phone.screen();
        Phone.keys("4446#");
        assertEquals("IM#", Phone.field(chat, "text"));
        Phone.keys("#");
        assertEquals("IM@", Phone.field(chat, "text"));
        Phone.keys("*");
        assertEquals("IM@*", Phone.field(chat, "text"));
        Phone.await("symbol committed", () -> !(Boolean) Phone.field(chat, "inChar"));
        Phone.command("opcje");
        Phone.choose("backspace<-");
        Phone.await("chat", () -> Phone.screen() == chat);
        assertEquals("IM@", Phone.field(chat, "text"));
        Phone.command("wyślij");
        assertEquals("IM@", celina.nextMessage());
    }

    @Test
    public void f_chatOptionsMenu() throws Exception {
        TextInput celinaChat = (TextInput) Phone.screen();
        Phone.command("opcje");
        // These rows follow OptionsMenu.rebuild in chat mode: back, status, backspace, end chat,
        // system editor.
        assertEquals(Arrays.asList("powrot", "zmień status/opis >", "backspace<-", "zakończ rozmowę", "edytor systemowy"),
                Phone.rows().subList(0, 5));
        Phone.choose("edytor systemowy");
        TextBox box = Phone.awaitShown(MessageBox.class);
        box.setString("z systemowego");
        Phone.command("wyślij");
        assertEquals("z systemowego", celina.nextMessage());
        Phone.await("chat", () -> Phone.screen() == celinaChat);

        // The chat list already holds Bolek, 1005, Celina and Darek, so opening Filip's chat
        // closes and drops the oldest one, Bolek. That leaves 1005, Celina, Darek, Filip, and
        // Bolek's old chat object is no longer the one his contact returns.
        for (String name : new String[] {"Darek", "Filip"}) {
            endChat();
            openChat(name);
        }
        Phone.command("opcje");
        List<String> rows = Phone.rows();
        assertEquals(Arrays.asList("rozmowa z :", "1005", "Celina", "Darek", "Filip"),
                rows.subList(rows.indexOf("rozmowa z :"), rows.size()));
        assertNotSame(bolekChat, contact("Bolek").getChat());
        // In chat mode "powrot" opens the chat of the last contact given to openChat, which here
        // is Filip's.
        Phone.choose("powrot");
        Phone.await("chat", () -> Phone.screen() instanceof TextInput);
    }
}
