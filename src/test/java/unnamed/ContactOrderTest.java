/*
 * Checks the order of the contact list for every load order and every on-line mix of up to five
 * contacts. Two further tests draw rows while another thread renders the same row or ticks the
 * same list, and fail on any error thrown by either thread. The phone is started once, and every
 * GaduController is checked through the rows that Phone reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The order of the contact list, and its rows drawn from two threads at once. */
public class ContactOrderTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start(null);
    }

    /**
     * Adds every ordering of left after done to out, one list per ordering. For example, three
     * names give six lists.
     */
    static void permutations(List<String> done, List<String> left, List<List<String>> out) {
        if (left.isEmpty()) {
            out.add(done);
        }
        for (String name : left) {
            List<String> d = new ArrayList<>(done);
            d.add(name);
            List<String> l = new ArrayList<>(left);
            l.remove(name);
            permutations(d, l, out);
        }
    }

    @Test
    public void onLineContactsComeFirstAndEachGroupIsSortedByName() {
        String[] names = {"Ala", "Bolek", "Celina", "Darek", "Ewa"};
        for (int n = 1; n <= names.length; n++) {
            List<List<String>> orders = new ArrayList<>();
            List<String> all = new ArrayList<>();
            Collections.addAll(all, names);
            // Only the first n names are permuted, so n goes from 1 to 5 and the largest case
            // gives 120 load orders.
            permutations(new ArrayList<>(), all.subList(0, n), orders);
            for (List<String> order : orders) {
                GaduController controller = new GaduController();
                Contact[] contacts = new Contact[n];
                for (int i = 0; i < n; i++) {
                    // The contact number is 1 plus the first letter's char code, e.g. "Ala" gives
                    // 66. The updates below rebuild that same number to find the contact.
                    contacts[i] = new Contact(order.get(i), 1 + order.get(i).charAt(0));
                }
                controller.loadContacts(contacts);
                // Right after loading, with nobody on line, the rows are in name order whatever
                // order the contacts came in.
                assertEquals(all.subList(0, n), Phone.rows());
                // Bit i of onLine puts names[i] on line (type 2). For example, with n 3, onLine 5
                // (binary 101) makes Ala and Celina on line, so the expected rows are Ala, Celina,
                // Bolek.
                for (int onLine = 0; onLine < (1 << n); onLine++) {
                    Vector<Contact> updates = new Vector<>();
                    List<String> expected = new ArrayList<>();
                    List<String> offLine = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        Contact c = new Contact(1 + names[i].charAt(0));
                        c.type = (byte) ((onLine & (1 << i)) != 0 ? 2 : 1);
                        updates.add(c);
                        (c.type == 2 ? expected : offLine).add(names[i]);
                    }
                    expected.addAll(offLine);
                    controller.applyUpdates(updates);
                    assertEquals(order + " with " + Integer.toBinaryString(onLine), expected, Phone.rows());
                }
            }
        }
    }

    @Test
    public void aRowRenderedByTwoThreadsAtOnceDoesNotFail() throws Exception {
        Throwable[] failure = new Throwable[1];
        // The loop stops early at the first failure. The barrier releases both threads into render
        // at the same moment.
        for (int n = 0; n < 3000 && failure[0] == null; n++) {
            MenuItem item = new MenuItem("wiersz");
            item.setSize(100, 15);
            item.setFont(Fonts.textFont);
            CyclicBarrier start = new CyclicBarrier(2);
            Runnable render = () -> {
                try {
                    start.await();
                    item.render();
                } catch (Throwable e) {
                    // Either thread can write here, and the check after the loop turns any error
                    // it caught into a test failure.
                    failure[0] = e;
                }
            };
            Thread other = new Thread(render);
            other.start();
            render.run();
            other.join();
        }
        assertNull(failure[0]);
    }

    @Test
    public void aListRebuiltAndDrawnWhileItIsTickedDrawsEveryRow() throws Exception {
        MenuScreen list = new MenuScreen();
        list.active = true;
        Graphics g = Image.createImage(list.width, list.height).getGraphics();
        Throwable[] failure = new Throwable[1];
        AtomicBoolean drawing = new AtomicBoolean(true);
        Thread ticker = new Thread(() -> { // ticks as MenuScreen's ticker does, without its pause
            try {
                while (drawing.get()) {
                    list.tick(0);
                }
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end && failure[0] == null;) {
            // Each round clears the list and refills it with 200 rows while the ticker keeps
            // running.
            list.clearItems();
            for (int i = 0; i < 200; i++) {
                list.addItem(new MenuItem("wiersz " + i), false);
            }
            list.draw(g);
            for (Object item : list.items.toArray()) {
                // The private dirty flag, read by reflection, must be false on every row after
                // draw, even on rows the ticker reached during the same round.
                assertFalse(new String(((MenuItem) item).text), (Boolean) Phone.field(item, "dirty"));
            }
        }
        drawing.set(false);
        ticker.join();
        MenuScreen.removeScreen(list);
        assertNull(failure[0]);
    }
}
