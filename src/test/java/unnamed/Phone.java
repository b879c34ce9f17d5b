package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.ChatServer;
import telnetra.Telnetra;

/**
 * Runs the MIDlet in the headless emulator and drives it as a user does: keys, soft keys and the
 * rows shown. One MIDlet a JVM, as its state is static.
 */
final class Phone {
    static ChatServer server;

    /** Starts the chat server stand-in on free ports. */
    static void startServer() throws Exception {
        server = ChatServer.start(0, 0, "stubs/accounts.txt");
    }

    /** Starts the MIDlet with the record store in memory, or on disk under userHome. */
    static void start(File userHome) {
        launch(userHome);
        await("main menu", () -> screen() instanceof MainMenu);
    }

    /** Starts the MIDlet without waiting for it. */
    static void launch(File userHome) {
        if (userHome != null) {
            System.setProperty("user.home", userHome.getPath());
        }
        final String[] args = {"--rms", userHome == null ? "memory" : "file", "--appclassloader", "system",
            "telnetra.Telnetra"};
        Thread t = new Thread(() -> Headless.main(args), "phone");
        t.setDaemon(true);
        t.start();
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; shown: " + shown()
                        + " " + rows());
            }
            sleep(50);
        }
    }

    /** A condition read while the session thread rebuilds a list may miss a row: not yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError | RuntimeException e) {
            return false;
        }
    }

    /** Waits until what is shown is of this kind, and returns it. */
    static <T> T awaitShown(Class<T> kind) {
        await(kind.getSimpleName(), () -> kind.isInstance(shown()));
        return kind.cast(shown());
    }

    /** Waits until the MIDlet has ended (notifyDestroyed). */
    static void awaitEnd() {
        MIDlet midlet = Telnetra.getMidlet();
        await("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    /** Waits until no thread reads the session's packets (PacketConnection.processIncoming). */
    static void awaitSessionEnd() {
        await("the session thread to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("processIncoming"))));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static MenuScreen screen() {
        MainCanvas canvas = MainCanvas.getInstance();
        return canvas == null ? null : canvas.currentScreen;
    }

    static Displayable shown() {
        return MainCanvas.getDisplay() == null ? null : MainCanvas.getDisplay().getCurrent();
    }

    static List<String> rows(MenuScreen s) {
        List<String> texts = new ArrayList<>();
        if (s != null) {
            for (Object item : s.items.toArray()) {
                texts.add(new String(((MenuItem) item).text));
            }
        }
        return texts;
    }

    static List<String> rows() {
        return rows(screen());
    }

    static void key(int code) {
        MainCanvas.getInstance().keyPressed(code);
        MainCanvas.getInstance().keyReleased(code);
    }

    static void keys(String digits) {
        for (char c : digits.toCharArray()) {
            key(c);
        }
    }

    static int gameKey(int action) {
        return MainCanvas.getInstance().getKeyCode(action);
    }

    /** Moves the selection to the row with this text and presses fire. */
    static void choose(String row) {
        select(row);
        key(gameKey(Canvas.FIRE));
    }

    /** Moves the selection to the row with this text. */
    static void select(String row) {
        MenuScreen s = screen();
        if (!rows(s).contains(row)) {
            throw new AssertionError("no row " + row + " in " + rows(s));
        }
        while (s.selectedItem == null || !new String(s.selectedItem.text).equals(row)) {
            int before = s.selectedIndex;
            key(gameKey(before > rows(s).indexOf(row) ? Canvas.UP : Canvas.DOWN));
            if (s.selectedIndex == before) {
                throw new AssertionError("cannot reach row " + row + " in " + rows(s));
            }
        }
    }

    /** Presses the soft key with this label on what is shown, once it is there. */
    static void command(String label) {
        Command[] found = new Command[1];
        Displayable[] on = new Displayable[1];
        await("command " + label, () -> {
            on[0] = shown();
            for (Object c : ((Vector<?>) call(on[0], "getCommands")).toArray()) {
                if (((Command) c).getLabel().equals(label)) {
                    found[0] = (Command) c;
                    return true;
                }
            }
            return false;
        });
        ((CommandListener) call(on[0], "getCommandListener")).commandAction(found[0], on[0]);
    }

    private static Object call(Displayable d, String method) {
        try {
            Method m = Displayable.class.getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static GaduController controller() {
        return (GaduController) field(Telnetra.class, "controller");
    }

    /** The contact list (the controller's ContactListScreen), shown or not. */
    static MenuScreen contactList() {
        return (MenuScreen) field(controller(), "contactList");
    }

    /** The contact list's row with this name. */
    static MenuItem row(String name) {
        for (Object row : contactList().items.toArray()) {
            if (new String(((MenuItem) row).text).equals(name)) {
                return (MenuItem) row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(contactList()));
    }

    /** Sets the login options and presses "połącz". */
    static void connect(int number, String password) {
        Settings.setUserNumber(number);
        Settings.setPassword(password);
        Settings.setServerAddress("127.0.0.1:" + port());
        choose("połącz");
    }

    static int port() {
        return server != null ? server.getPort() : Integer.getInteger("server.port");
    }

    static void login(int number, String password) {
        connect(number, password);
        await("contact list", () -> screen() instanceof ContactListScreen && screen().itemCount() > 0);
    }

    /**
     * Runs a static method of a test class in a new JVM, the MIDlet started there with its record
     * store on disk under userHome, and the server's port handed on. Returns the exit code.
     */
    static int inNewJvm(File userHome, Class<?> test, String method, String... properties) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=ISO-8859-1", "-Djava.awt.headless=true", "-Duser.home=" + userHome,
                "-Dserver.port=" + (server == null ? 0 : server.getPort())));
        for (String p : properties) {
            command.add("-D" + p);
        }
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Phone.class.getName(), test.getName(), method));
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        byte[] output = readAll(p.getInputStream());
        int code = p.waitFor();
        if (code != 0) {
            System.out.println(new String(output));
        }
        return code;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int code = 1;
        try {
            start(new File(System.getProperty("user.home")));
            Method m = Class.forName(args[0]).getDeclaredMethod(args[1]);
            m.setAccessible(true);
            m.invoke(null);
            code = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.exit(code);
    }

    static File tempHome() throws Exception {
        return Files.createTempDirectory("phone").toFile();
    }
}
