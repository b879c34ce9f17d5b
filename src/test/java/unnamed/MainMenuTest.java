/*
 * Drives the main menu of a MIDlet whose record store lives on disk under a fresh temporary home,
 * from the splash through the about screen, the settings form, a connect with no number, and exit.
 * Tests run in name order on one MIDlet and its static Settings. c_ stores the options that the
 * child JVM started in e_ loads back from the same home, and e_ sets the number again after d_
 * cleared it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import telnetra.Telnetra;

/** The jobs of the main menu, in the order a user meets them; the exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static File home;

    @BeforeClass
    public static void startPhone() throws Exception {
        home = Phone.tempHome();
        // Launches without waiting for the main menu, so the splash can still be caught on screen.
        Phone.launch(home);
        // The splash is painted again while it loads, on the event thread as on a repaint.
        SplashCanvas splash = Phone.awaitShown(SplashCanvas.class);
        Graphics g = Image.createImage(splash.getWidth(), splash.getHeight()).getGraphics();
        // The array and latch carry any throwable, and the end of painting, back from the event
        // thread; assertNull then fails the setup if either paint threw.
        Throwable[] failure = new Throwable[1];
        CountDownLatch painted = new CountDownLatch(1);
        MainCanvas.getDisplay().callSerially(() -> {
            try {
                splash.paint(g);
                splash.paint(g);
            } catch (Throwable e) {
                failure[0] = e;
            }
            painted.countDown();
        });
        painted.await();
        assertNull(failure[0]);
        Phone.await("main menu", () -> Phone.screen() instanceof MainMenu);
    }

    /**
     * Finds a text field by its exact label and fails the test with that label when none matches;
     * choice below does the same for choice groups.
     */
    static TextField text(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i).getLabel().equals(label)) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError(label);
    }

    static ChoiceGroup choice(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i).getLabel().equals(label)) {
                return (ChoiceGroup) form.get(i);
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void a_startShowsTheMainMenuAndAResumeReturnsToIt() throws Exception {
        assertEquals(Arrays.asList("połącz", "opcje", new String(Labels.aboutJadugadu), "wyjście"), Phone.rows());
        Phone.choose(new String(Labels.aboutJadugadu));
        Phone.await("about screen", () -> Phone.screen() instanceof AboutScreen);
        ((Telnetra) Telnetra.getMidlet()).startApp();
        assertTrue(Phone.screen() instanceof MainMenu);
    }

    @Test
    public void b_aboutScreenReturnsWithBack() {
        Phone.choose(new String(Labels.aboutJadugadu));
        assertTrue(Phone.rows().contains("wersja 0.0.9"));
        Phone.command("wróć");
        assertTrue(Phone.screen() instanceof MainMenu);
    }

    @Test
    public void c_optionsAreStoredOnOkAndPutBackOnCancel() {
        int number = Settings.getUserNumber();
        Phone.choose("opcje");
        Form form = Phone.awaitShown(SettingsForm.class);
        // An empty number is not stored: the assertion below expects the number read before the
        // form was opened.
        text(form, "nr GG").setString("");
        text(form, "hasło").setString("tajne");
        text(form, "host").setString("127.0.0.1:8074");
        // Index 1 in each choice group is expected back as initial status 3 and editor mode 1.
        choice(form, "status początkowy:").setSelectedIndex(1, true);
        choice(form, "edytor wiadomości:").setSelectedIndex(1, true);
        text(form, "maksmalna długość listy:").setString("30");
        Phone.command("ok");
        Phone.awaitShown(MainCanvas.class);
        assertTrue(Phone.screen() instanceof MainMenu);
        assertEquals(number, Settings.getUserNumber());
        assertEquals("tajne", Settings.getPassword());
        assertEquals("127.0.0.1:8074", Settings.getServerAddress());
        assertEquals(3, Settings.getInitialStatus());
        assertEquals(1, Settings.getEditorMode());
        assertEquals(30, Settings.getMaxHistory());

        Phone.choose("opcje");
        Phone.awaitShown(SettingsForm.class);
        // Edits the same form object opened above, so cancel must put the field back to the stored
        // host rather than keep the edit.
        text(form, "host").setString("zmiana");
        Phone.command("anuluj");
        assertEquals("127.0.0.1:8074", text(form, "host").getString());
        assertEquals("127.0.0.1:8074", Settings.getServerAddress());
        assertTrue(Phone.screen() instanceof MainMenu);
    }

    @Test
    public void d_connectWithoutNumberShowsTheSplashThenTheMenu() {
        // A number of 0 counts as missing, so connecting shows only the notice and then falls back
        // to the menu.
        Settings.setUserNumber(0);
        Phone.choose("połącz");
        Phone.awaitShown(NoticeCanvas.class);
        assertEquals("Brak nr GG lub hasła!", Phone.field(Phone.shown(), "text"));
        Phone.await("main menu again", () -> Phone.screen() instanceof MainMenu);
    }

    @Test
    public void e_exitStoresTheSettingsAndEndsTheMidlet() throws Exception {
        // Set directly in Settings rather than through the form, so only the exit's storing can
        // put it on disk.
        Settings.setUserNumber(1234);
        Phone.choose("wyjście");
        Phone.awaitShown(EndingCanvas.class);
        Phone.awaitEnd();
        // A new JVM starts the MIDlet from the same home and runs storedOptionsAreLoaded;
        // Phone.main exits with 0 only when every assertion there passes.
        assertEquals(0, Phone.inNewJvm(home, MainMenuTest.class, "storedOptionsAreLoaded"));
    }

    static void storedOptionsAreLoaded() {
        assertEquals(1234, Settings.getUserNumber());
        assertEquals("tajne", Settings.getPassword());
        assertEquals("127.0.0.1:8074", Settings.getServerAddress());
        assertEquals(3, Settings.getInitialStatus());
        assertEquals(30, Settings.getMaxHistory());
    }
}
