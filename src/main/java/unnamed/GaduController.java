/*
 * Coordinates one messenger session and its screens. The constructor builds every screen, the
 * shared message box and the static PacketConnection, and registers itself as that connection's
 * listener. startConnecting runs connectToServer on a new thread, and the handlers onConnected and
 * onLoggedIn then carry on with login and contact loading. onMessage delivers incoming text.
 * Contacts live in the items array, which sortItems groups and orders by name and copies into the
 * contact list screen after every change. A controller must be constructed before the static
 * getters or showMessageBox are used, and shutdown leaves the session null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;

public final class GaduController implements SessionListener {
    /**
     * Set to null in onLoggedIn when no contacts are saved; from then on showScreen(this.console)
     * takes its null branch.
     */
    private ConnectingScreen console = null;

    /**
     * Static so getSession can hand the single connection to other classes; replaced on each
     * construction and cleared by shutdown.
     */
    private static PacketConnection session = null;

    /**
     * Created in each constructor call and shared through getMessageBox and showMessageBox.
     */
    private static MessageBox messageBox = null;

    /**
     * Chat last opened through selectItem; onMessage does not add this contact to the online list.
     */
    private ContactItem selected = null;
    /**
     * Current status code, sent with every sendStatus call and shown as the list icon.
     */
    private int state = 0;
    /**
     * Every known contact in display order; replaced by a new array on add or remove, and mirrored
     * into contactList by sortItems.
     */
    private ContactItem[] items = null;
    private ContactListScreen contactList = null;

    private MainMenu mainMenu = null;
    private OptionsMenu optionsMenu = null;
    private SessionStatsScreen statsScreen = null;
    private StatusMenu statusMenu = null;

    public static final PacketConnection getSession() {
        return session;
    }

    public static final MessageBox getMessageBox() {
        return messageBox;
    }

    /**
     * Needs a controller to have been constructed first, because messageBox is assigned only in the
     * constructor.
     */
    public static final void showMessageBox(final CommandListener cl) {
        // The listener is set before the box is displayed, so its commands reach cl.
        GaduController.messageBox
                .setCommandListener(cl);
        MainCanvas.getInstance().setDisplayable(GaduController.messageBox);
    }

    public GaduController() {
        // An empty array, not null, lets addItem copy from items right away.
        this.items = new ContactItem[0];
        this.contactList = new ContactListScreen(this);
        this.mainMenu = new MainMenu(new Colors(), this);
        this.console = new ConnectingScreen(this.mainMenu);
        this.optionsMenu = new OptionsMenu(this);
        this.statusMenu = new StatusMenu(this);
        GaduController.messageBox = new MessageBox();

        GaduController.session = new PacketConnection();
        this.statsScreen = new SessionStatsScreen(this);
        GaduController.session.listener = this;

        // Text offset inside each menu row, taken from the saved draw correction; a correction of
        // 3 gives textY 2.
        MenuItem.textY = (Settings.getDrawCorrection() - 1);
    }

    /**
     * Grows items by one slot and puts the new item last; sortItems then moves it into place and
     * rebuilds the list, and only after that is the contact sent to the session. Each call copies
     * the whole array.
     */
    private final void addItem(final ContactItem toAdd) {
        final ContactItem[] grown = new ContactItem[this.items.length + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        this.items = grown;
        this.items[this.items.length - 1] = toAdd;
        this.sortItems();
        GaduController.session.sendContact(toAdd);
    }

    /**
     * There is no check for an existing uin, so adding a repeated uin gives a second entry.
     */
    public final void addContact(final String name, final int uin) {
        this.addItem(new ContactItem(new Contact(name, uin),
                new MenuItem(name), this));
    }

    public final void editContact(final ContactItem item,

    final String name, final int uin) {
        // A null name throws NullPointerException here, before anything changes.
        item.setName(name.toCharArray());
        item.uin = uin;
        // The edited item is re-sent but not re-sorted, so a name change keeps its old list
        // position until the next sortItems.
        GaduController.session.sendContact(item);
    }

    public final void changeStatus(final int status, final MenuScreen containingScreen) {
        // state is kept so sendDescription can later resend the same status with text. The icon
        // call passes false here and true in sendDescription.
        this.state = status;
        // A null description carries only the status change; sendDescription sends the same state
        // with text.
        GaduController.session.sendStatus(this.state, null);
        this.contactList.setIcon(this.state, false);
        this.showScreen(containingScreen);
    }

    public final void onConnected() {
        this.console.addMessage("połączony!");
        // Only a 0 result from sendLogin counts as success; any other value is reported through
        // logError.
        final int i = GaduController.session.sendLogin(Settings.getInitialStatus());
        if (i == 0) {
            this.console.addMessage("logowanie...");
        } else {
            this.logError(
                    "nie można zalogować do serwera!");
        }
    }

    /**
     * Every item whose uin matches an update gets its type and description, so duplicate entries
     * are all updated. Sorting happens once after the whole batch, then the first row is selected
     * when the list is not empty.
     */
    public final void applyUpdates(final Vector updates) {
        int i;
        int f;
        Contact contact;
        for (i = 0; i < updates.size(); i++) {
            contact = (Contact) updates.elementAt(i);
            for (f = 0; f < this.items.length; f++) {
                ContactItem item;
                if ((item = this.items[f]).uin == contact.uin) {
                    item.setState(contact.type, contact.description);
                }
            }
        }
        this.sortItems();
        if (this.contactList.itemCount() > 0) {
            this.contactList.selectIndex(0);
        }
    }

    /**
     * Session byte counts are added to the stored totals before disconnecting, so showStatistics
     * shows them only after this runs. The sums are int and wrap past Integer.MAX_VALUE.
     */
    public final void shutdown() {
        int r = Settings.getTotalReceived();
        r += session.getBytesReceived();
        Settings.setTotalReceived(r);
        r = Settings.getTotalSent();
        r += session.getBytesSent();
        Settings.setTotalSent(r);
        GaduController.session.disconnect();
        // After this, getSession returns null, and every method here that touches session throws
        // NullPointerException until a new controller is built.
        GaduController.session = null;
    }

    public final void onLoggedIn() {
        this.console.addMessage("zalogowany :)");
        this.console.addMessage("pobieranie kontaktów...");
        final Contact[] contacts = Settings.getContacts();
        if ((contacts == null) || (contacts.length <= 0)) {
            // With no saved list, contacts are requested from the server and the console is
            // retired. The contact list must be shown on the console's canvas before console is
            // nulled, or showScreen would fall back to MainCanvas. Then the console is cleared,
            // removed and dropped, and the main menu is closed.
            GaduController.session.requestContactList();
            this.showScreen(this.console);
            this.console.clearItems();
            MenuScreen.removeScreen(this.console);
            this.mainMenu.close();
            this.console = null;
        } else {
            // The array passed here is the one Settings returned, so loadContacts does not store
            // it again.
            this.loadContacts(contacts);
        }
    }

    public final void onLoginFailed() {
        this.logError("logowanie nieudane!");
    }

    public final void onMessage(final IncomingMessage msg) {
        int i;
        boolean matchFound;
        matchFound = false;

        ContactItem item;
        Contact sender;
        for (i = 0; i < this.items.length; i++) {
            // Every item with the sender's uin shows the text. One that is not the open chat is
            // also added to the online list in optionsMenu.
            if ((item = this.items[i]).uin == msg.senderId) {
                matchFound = true;
                item.showMessage(msg.text);
                if (this.selected != item) {
                    this.optionsMenu.addOnline(item);
                }
            }
        }

        if (!matchFound) {
            // When no entry exists for the sender, a contact is built from the uin and named by
            // its digits if its name is empty; uin 12345 gets the name 12345.
            sender = new Contact(msg.senderId);
            if (sender.name.length == 0) {
                sender.name = String.valueOf(sender.uin).toCharArray();
            }
            item = new ContactItem(sender, new MenuItem(sender.name),
                    this);

            // addItem sorts and sends the new contact before the message is shown on it.
            this.addItem(item);
            item.showMessage(msg.text);
            this.optionsMenu.addOnline(item);
        }
        // The pending flag is set only while the contact list is on screen.
        if (this.contactList.isCurrent()) {
            this.contactList.setPending(true);
        }
    }

    public final void selectItem(final ContactItem selected) {
        // The list's pending flag is cleared when removeOnline returns 0.
        if (this.optionsMenu.removeOnline(selected) == 0) {
            this.contactList.setPending(false);
        }
        this.optionsMenu.addRecent(selected);
        this.selected = selected;
        // The chat opens on the contact list's canvas.
        this.contactList.getCanvas().setScreen(selected.openChat());
    }

    /**
     * Reorders items in place. First, items of types other than 1 and 21 are moved ahead of those
     * two types, and j marks where the trailing group starts. Then each group is ordered by name
     * with compareChars, and the list screen is rebuilt. Example: types [1, 0, 1, 0] swap into [0,
     * 0, 1, 1], giving j = 2.
     */
    private void sortItems() {
        int startIndex = 0, currentIndex;
        int i;
        int endIndex = this.items.length - 1, j;
        ContactItem currentItem;
        // move contacts of type 1 or 21 to the end of the array
        for (currentIndex = 0; currentIndex < this.items.length; currentIndex++) {
            if ((this.items[startIndex].type == 1)
                    || (this.items[startIndex].type == 21)) {
                while (((this.items[endIndex].type == 1)
                        || (this.items[endIndex].type == 21))
                        && (endIndex > currentIndex)) {
                    endIndex--;
                }
                if (endIndex <= currentIndex) {
                    // items[endIndex] is off line here, so the trailing group starts at it.
                    endIndex--;
                    break;
                }
                currentItem = this.items[startIndex];
                this.items[startIndex] = this.items[endIndex];
                this.items[endIndex] = currentItem;
                endIndex--;
            }
            if (endIndex <= currentIndex) {
                break;
            }
            startIndex++;
        }
        // j counts the items outside types 1 and 21; it is 0 when there are none, including an
        // empty array.
        j = endIndex + 1;

        // Each item is compared with the items before it, and i ends at the earliest position in
        // the unbroken run of earlier names that sort above it. The two items are swapped, and
        // scanning resumes at i + 2. Example: names c, b, a pass through b c a and a c b to reach
        // a b c.
        for (currentIndex = 0; currentIndex < j; currentIndex++) {
            currentItem = this.items[currentIndex];
            i = -1;
            for (startIndex = currentIndex - 1; startIndex >= 0; startIndex--) {
                if (ByteUtils.compareChars(currentItem.name,
                        this.items[startIndex].name) < 0) {
                    i = startIndex;
                    continue;
                }
                break;
            }
            if (i <= -1) {
                continue;
            }

            currentItem = this.items[i];
            this.items[i] = this.items[currentIndex];
            this.items[currentIndex] = currentItem;
            currentIndex = i + 1;
        }
        int stopIndex;
        // The trailing group, starting at j, is ordered by the same swap-and-resume scan; the
        // inner loop never goes below j.
        for (startIndex = j; startIndex < this.items.length; startIndex++) {
            ContactItem tempItem = this.items[startIndex];
            i = -1;
            for (stopIndex = startIndex - 1; stopIndex >= j; stopIndex--) {
                if (ByteUtils.compareChars(tempItem.name,
                        this.items[stopIndex].name) >= 0) {
                    break;
                }
                i = stopIndex;
            }
            if (i > -1) {
                currentItem = this.items[i];
                this.items[i] = this.items[startIndex];
                this.items[startIndex] = currentItem;
                startIndex = i + 1;
            }
        }

        // The list screen is emptied and refilled in items order, so row indexes from before this
        // point refer to the old order.
        this.contactList.clearItems();
        for (startIndex = 0; startIndex < this.items.length; startIndex++) {
            this.contactList.addItem(this.items[startIndex].textItem, false);
        }
        // The list is repainted when visible; otherwise its selected row only loses its highlight.
        if (this.contactList.isCurrent()) {
            this.contactList.getCanvas().repaint();
        } else if (this.contactList.selectedItem != null) {
            this.contactList.selectedItem.setHighlighted(false);
        }
    }

    /**
     * The selected item's data must be in items. Otherwise i reaches items.length and the copy
     * below throws ArrayIndexOutOfBoundsException. The old array is left as it was, since a saved
     * contact list may be that very array. An empty items array already fails when temp is
     * created.
     */
    public final void removeSelected() {
        this.contactList.resume(false);

        if (this.contactList.selectedItem != null) {
            int endIndex = 0, i = 0;
            final ContactItem[] temp = new ContactItem[this.items.length - 1];
            // Finds the selected row's data by reference comparison.
            for (i = 0; (i < this.items.length)
                    && (this.items[i] != this.contactList.selectedItem.data); i++) {
            }

            System.arraycopy(this.items, 0, temp, 0, i);
            System.arraycopy(this.items, i + 1, temp, i, this.items.length - i
                    - 1);
            this.items = temp;
            // Selects the row above the removed one, using an index taken before sortItems
            // rebuilds the list. Removing the first item leaves the selection unchanged.
            if (i > 0) {
                this.contactList.selectIndex(i - 1);
            }
            this.sortItems();
            this.contactList.pause();
        }
    }

    public final void saveContactList() {
        // Stores the current items; a return of 0 from setContacts counts as success.
        final int i = Settings.setContacts(this.items);
        final NoticeCanvas splash
                = new NoticeCanvas(MainCanvas.getDisplay(),
                        this.contactList, Fonts.textFont);
        if (i == 0) {
            splash.showSplash(
                "lista kontaktów zapisana", 2);
            return;
        }
        splash.showSplash("błąd przy zapisie listy!", 2);
    }

    /**
     * Loads contacts to contactList,
     *
     * @param contacts
     *            Array of Contact objects to load to contactList
     */
    public final void loadContacts(final Contact[] contacts) {
        // Compares references: an array Settings already returns is not stored again, while an
        // equal copy is.
        if (contacts != Settings.getContacts()) {
            Settings.setContacts(contacts);
        }

        int i;
        ContactItem[] merged;
        // With the empty array from the constructor, the else branch runs, and merged holds only
        // the new contacts. There is no uin check, so loading the same contacts twice appends them
        // twice.
        if (this.items == null) {
            this.items = new ContactItem[contacts.length];

            for (i = 0; i < this.items.length; i++) {
                this.items[i] = new ContactItem(contacts[i], new MenuItem(
                        contacts[i].name), this);
            }
        } else {
            merged = new ContactItem[this.items.length + contacts.length];
            System.arraycopy(this.items, 0, merged, 0, this.items.length);

            int m;
            for (m = this.items.length; m < merged.length; m++) {
                merged[m] = new ContactItem(
                        contacts[m - this.items.length],
                        new MenuItem(
                                contacts[m - this.items.length].name), this);
            }
            this.items = merged;
        }
        this.sortItems();
        // The whole passed list is sent, even when items already held other contacts.
        GaduController.session.sendContactList(contacts);
        this.contactList.selectIndex(0, false);
        // The contact list is shown when not already visible: on the console's canvas while
        // console exists, otherwise on MainCanvas.
        if (!this.contactList.isCurrent()) {
            this.showScreen(this.console);
        }
    }

    /**
     * Also shows the console's back command, which connectToServer hides at its start.
     */
    private void logError(final String error) {
        this.console.showBackCommand();
        this.console.addMessage(new StringBuffer("błąd:").append(error)
                .toString());
    }

    /**
     * Resends the current state with the description; the icon flag is true here, unlike in
     * changeStatus.
     */
    public final void sendDescription(final char[] description, final MenuScreen containingScreen) {
        GaduController.session.sendStatus(this.state, description);
        this.contactList.setIcon(this.state, true);
        this.showScreen(containingScreen);
    }

    public final void openDetails(final ContactItem item) {
        final ContactForm form = new ContactForm(
                this.contactList, this, item);
        MainCanvas.getInstance().setDisplayable(form);
    }

    public final void showStatusMenu() {
        MainCanvas.getInstance().setScreen(this.statusMenu);
    }

    /**
     * A non-null screen switches its own canvas to the contact list; null uses the MainCanvas
     * instance.
     */
    public final void showScreen(final MenuScreen screen) {
        if (screen != null) {
            screen.getCanvas().setScreen(this.contactList);
        } else {
            MainCanvas.getInstance().setScreen(this.contactList);
        }
    }

    public final void showMain() {
        if (GaduController.session.isLoggedIn()) {
            this.showScreen(null);
        } else {
            MainCanvas.getInstance().setScreen(this.mainMenu);
        }
    }

    public final void showChatOptions(final ContactItem item, final MenuScreen containingScreen) {
        this.optionsMenu.openChat(item);
        containingScreen.getCanvas().setScreen(this.optionsMenu);
    }

    public final void showContactOptions(final ContactItem item, final MenuScreen containingScreen) {
        this.optionsMenu.setCurrentContact(item);
        containingScreen.getCanvas().setScreen(this.optionsMenu);
    }

    public final void showStatistics() {
        // usage holds total sent, session sent, total received and session received, in that
        // order. The totals gain the session counts only in shutdown, so the pairs do not overlap
        // while connected.
        final int[] usage = new int[4];
        usage[0] = Settings.getTotalSent();
        usage[2] = Settings.getTotalReceived();

        usage[1] = GaduController.session.getBytesSent();
        usage[3] = GaduController.session.getBytesReceived();
        this.statsScreen.showStats(usage);
        MainCanvas.getInstance().setScreen(this.statsScreen);
    }

    /**
     * Runs on the thread started by startConnecting. A connection attempt follows even when address
     * resolution fails.
     */
    private void connectToServer() {
        this.console.hideBackCommand();
        // A null or empty saved address makes the session resolve one. Otherwise the saved address
        // is used and the history limit is read from Settings, a step the resolve path skips.
        if ((Settings.getServerAddress() == null) || Settings.getServerAddress().equals("")) {
            this.console.addMessage(
                    "pobieranie adresu serwera...");
            final int er = GaduController.session.resolveServer();
            if (er != 0) {
                this.logError("nie można pobrać adresu serwera!");
                this.console.addMessage(
                        "nie ma połączenia z internetem,");
                this.console.addMessage(
                        "skonfiguruj profil połączenia,");
                this.console.addMessage(
                    "używaj połączenia internet/gprs.(nie WAP)");
            } else {
                this.console.addMessage(new StringBuffer("adres:").append(
                        GaduController.session.address).toString());
            }
        } else {
            this.console.addMessage(new StringBuffer("adres serwera: ").append(
                    Settings.getServerAddress()).toString());
            GaduController.session.setServerAddress(Settings.getServerAddress());
            MenuScreen.maxItems = Settings.getMaxHistory();
        }

        // A connection is attempted whichever branch ran above; a result of 0 starts reading.
        int i = GaduController.session.connect();
        if (i == 0) {
            this.console.addMessage(
                    "połączenie otwarte,");
            this.console.addMessage(
                    "oczekiwanie na odpowiedź serwera...");
            GaduController.session.startReading();
        } else {
            // A non-zero result while still connected sends the login directly instead of calling
            // startReading.
            if (GaduController.session.isConnected()) {
                GaduController.session.sendLogin(Settings.getInitialStatus());
            } else {
                this.logError("błąd przy łączeniu!");
                this.console.addMessage("nie ma połączenia z serwerem gg,");
                this.console.addMessage("możliwy brak dostępu do internetu,");
                this.console.addMessage(
                        "skonfiguruj profil połączenia,");
                this.console.addMessage(
                    "używaj połączenia internet/gprs.(nie WAP)");
            }
        }
    }

    /**
     * Status, wrap mode, icon and credentials are set on the calling thread before the worker
     * starts, so they are in place before connectToServer's first session call.
     */
    public final void startConnecting() {
        this.console.addItem(new MenuItem("init..."));
        this.state = Settings.getInitialStatus();
        ContactItem.displayMode = Settings.getWrapMode();
        this.contactList.setIcon(this.state, false);

        GaduController.session.userNumber = Settings.getUserNumber();
        GaduController.session.password = Settings.getPassword();

        // Selects the init row just added as the last item.
        this.console.selectIndex(this.console.itemCount() - 1);

        MainCanvas.getInstance().setScreen(this.console);
        // startThread can be called because it is invoked directly on the creation expression.
        // connectToServer and its console messages then run off the calling thread.
        new Runnable() {
            @Override
            public void run() {
                connectToServer();
            }

            public void startThread() {
                final Thread t = new Thread(this);
                t.start();
            }
        }.startThread();
    }

    /**
     * Handles one contact. Only the first item with the uin is changed, unlike in applyUpdates,
     * and an unchanged type ends the search without touching the description. Sorting runs only
     * when the type crosses into or out of the 1/21 group; a change from 2 to 1 re-sorts, from 1
     * to 21 does not.
     */
    public final void updateContact(final Contact user) {
        ContactItem item;
        int i = 0;
        for (; i < this.items.length; i++) {
            if ((item = this.items[i]).uin != user.uin) {
                continue;
            }
            if (user.type == item.type) {
                break;
            }
            final byte oldType = item.type;
            item.setState(user.type, user.description);
            if (((user.type == 1) || (user.type == 21))
                    && ((oldType != 1) && (oldType != 21))) {
                this.sortItems();
            }
            if (((oldType == 1) || (oldType == 21))
                    && ((user.type != 1) && (user.type != 21))) {
                this.sortItems();
            }
            break;
        }
    }
}
