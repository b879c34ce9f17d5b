/*
 * The base for list screens: it keeps a vector of MenuItem rows, a selection, a visible window and
 * an optional title, and each instance registers itself in a static list. A background thread
 * started by the static initializer calls tick on every registered screen every 200 ms. Active
 * screens use tick to animate icons, auto-scroll long text, repeat held arrow keys and hide the
 * scrollbar. MainCanvas forwards paint and key events to draw and keyPressed; subclasses override
 * onItemAction and commandAction. The font, item height and visible row count are static, so they
 * are shared by all screens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen implements CommandListener {
    public static int maxItems = 100;
    public static int lineGap = 1;
    public static MainCanvas mainCanvas = null;
    private static Vector screens = new Vector();

    public int width;
    public int height;
    public int itemWidth;
    public static int itemHeight;
    public static Font font;
    public Font messageFont;
    public Vector items;
    public int firstVisible = 0;
    public int selectedIndex = -1;
    public MenuItem selectedItem;
    public static int visibleCount = 0;
    public char[] message;
    public boolean active = false;
    public int messageY = 0;
    private int messageX = 0;
    public boolean paused = false;
    public boolean scrollVisible = false;
    public int scrollTimer = 10;
    public int savedIndex = 0;
    public int repeatDelay = 10;
    public MenuItem savedItem;
    public int gameAction = 0;
    public int lastAction = 0;
    private MenuItem tempItem = null;
    private MenuItem currentItem = null;
    private int loopIndex = 0;
    public boolean needsRedraw = true;
    public boolean changed = false;
    public boolean keyHeld = false;
    public int keyRepeat = 3;
    public Command[] commands = new Command[0];
    public CommandListener commandListener = null;

    public MenuScreen() {
	super();
	// The canvas must already exist, because width, height and the shared values come from it.
	this.mainCanvas = MainCanvas.getInstance();
	this.items = new Vector(10);
	this.width = this.mainCanvas.getWidth();
	this.height = this.mainCanvas.getHeight();
	this.font = Fonts.textFont;
	this.messageFont = Fonts.boldFont;
	this.itemWidth = this.width;
	this.itemHeight = this.font.getHeight();
	// Rows per page include the gap: a height of 160 with itemHeight 15 and lineGap 1 gives 10.
	this.visibleCount = this.height / (this.itemHeight + lineGap);
	// Registration is what the tick thread uses; removeScreen undoes it.
	this.screens.addElement(this);
    }

    public final void setActive(boolean activeArg) {
	// The choice depends on the previous state: a screen that was active is paused and any other
	// is resumed, both without a repaint.
	if (this.active)
	    this.pause(false);
	else
	    this.resume(false);
	this.active = activeArg;
    }

    public final int itemCount() {
	return this.items.size();
    }

    public final void addItem(MenuItem itemArg) {
	this.addItem(itemArg, true);
    }

    public final void addItem(MenuItem itemArg, boolean redrawArg) {
	// The size is set first because layoutParts and setFont read the item's width.
	itemArg.setSize(this.itemWidth, this.itemHeight);
	// Past maxItems (100) the oldest row is dropped.
	if (this.items.size() + 1 > maxItems)
	    this.items.removeElementAt(0);
	this.items.addElement(itemArg);
	MenuItem.layoutParts(itemArg);
	itemArg.setFont(this.font);
	// The first item added becomes the selection automatically.
	if (this.items.size() == 1)
	    this.selectIndex(0);
	if (redrawArg)
	    this.mainCanvas.repaint();
    }

    public final void selectIndex(int indexArg) {
	this.selectIndex(indexArg, true);
    }

    public final void selectIndex(int indexArg, boolean redrawArg) {
	// Only the upper bound is checked; an index at or past the size is ignored.
	if (indexArg < this.items.size()) {
	    if (this.selectedItem != null)
		this.selectedItem.setHighlighted(false);
	    ((MenuItem) this.items.elementAt(indexArg)).setHighlighted(true);
	    this.selectedItem = (MenuItem) this.items.elementAt(indexArg);
	    this.selectedIndex = indexArg;
	    // This keeps the selection inside the window: with 10 visible rows and firstVisible 0,
	    // selecting 12 moves firstVisible to 3.
	    if (this.firstVisible + this.visibleCount - 1 < this.selectedIndex)
		this.firstVisible = this.selectedIndex - this.visibleCount + 1;
	    if (this.firstVisible > this.selectedIndex)
		this.firstVisible = this.selectedIndex;
	    if (redrawArg) {
		this.needsRedraw = true;
		this.mainCanvas.repaint();
	    }
	}
    }

    public final void pause() {
	this.pause(true);
    }

    public final void pause(boolean redrawArg) {
	if (!this.paused) {
	    this.paused = true;
	    if (this.selectedItem != null) {
		// The selection is stashed so that resume can restore it.
		this.savedItem = this.selectedItem;
		this.savedIndex = this.selectedIndex;
		this.selectedIndex = -1;
		this.selectedItem.setHighlighted(false);
		this.selectedItem = null;
		if (redrawArg)
		    this.mainCanvas.repaint();
	    }
	}
    }

    public final void resume() {
	this.resume(true);
    }

    public final void resume(boolean redrawArg) {
	// An empty screen stays paused.
	if (this.paused && this.items.size() > 0) {
	    this.paused = false;
	    if (this.selectedItem == null) {
		this.selectedItem = this.savedItem;
		this.selectedIndex = this.savedIndex;
	    }
	    if (this.selectedItem != null)
		this.selectedItem.setHighlighted(true);
	    if (redrawArg)
		this.mainCanvas.repaint();
	}
    }

    public final boolean stepRepeat() {
	this.changed = false;
	if (this.selectedItem != null && this.selectedItem.overflow) {
	    // repeatDelay counts down 10 ticks, about 2 s, before auto-scroll begins; after that the
	    // selected item scrolls on each tick until a manual scroll resets the delay.
	    if (this.repeatDelay == 0) {
		this.selectedItem.scroll(0);
		this.changed = true;
	    } else {
		this.repeatDelay--;
	    }
	}
	return this.changed;
    }

    public final void setMessage(String messageArg) {
	this.setMessage(messageArg.toCharArray());
    }

    /**
     * Sets the centered title line drawn above the items.
     */
    public final void setMessage(char[] messageArg) {
	// A title is only set or removed while more than three rows fit.
	if (this.visibleCount > 3) {
	    if (messageArg.length != 0) {
		// The title takes one row, but only the first time one is set; replacing a title does not
		// shrink the window again.
		if (this.message == null)
		    this.visibleCount--;
		this.messageY = this.itemHeight;
		this.message = messageArg;
		// Centres the title: a width of 128 and text 60 wide give x = 34.
		this.messageX = this.width / 2 - this.messageFont.charsWidth(this.message, 0, this.message.length) / 2;
	    } else if (this.message != null) {
		this.visibleCount++;
		this.messageY = 0;
		this.message = null;
	    }
	}
    }

    public static final void removeScreen(MenuScreen screenArg) {
	screens.removeElement(screenArg);
    }

    public void draw(Graphics gArg) {
	gArg.setColor(Colors.backgroundColor);
	gArg.fillRect(0, 0, this.width, this.height);
	if (this.message != null) {
	    gArg.setFont(this.messageFont);
	    gArg.setColor(Colors.borderColor);
	    gArg.drawChars(this.message, 0, this.message.length, this.messageX, MenuItem.textY, Graphics.LEFT | Graphics.TOP);
	}
	this.loopIndex = 0;
	while (this.loopIndex < this.items.size()) {
	    this.currentItem = (MenuItem) this.items.elementAt(this.loopIndex);
	    // Row y is messageY plus (itemHeight + lineGap) times the offset from firstVisible.
	    if (this.loopIndex >= this.firstVisible && this.loopIndex < this.firstVisible + this.visibleCount) {
		if (this.currentItem.marked) {
		    gArg.setColor(Colors.highlightColors[this.currentItem.colorIndex]);
		    gArg.fillRect(2, this.messageY + (this.itemHeight + lineGap) * (this.loopIndex - this.firstVisible), this.itemWidth - 4, this.itemHeight + 4);
		}
		this.currentItem.paint(gArg, 0, this.messageY + (this.itemHeight + lineGap) * (this.loopIndex - this.firstVisible));
	    } else {
		// Clearing the flag on hidden rows stops their updates from forcing repaints in tick.
		this.currentItem.clearDirty();
	    }
	    this.loopIndex++;
	}
	if (this.visibleCount < this.items.size() && this.scrollVisible) {
	    int barHeight = (this.itemHeight + lineGap) * this.visibleCount;
	    gArg.setColor(16777215);
	    gArg.fillRect(this.width - 4 - 3, this.messageY, this.width - 1, this.messageY + barHeight);
	    gArg.setColor(0);
	    gArg.drawLine(this.width - 4, this.messageY, this.width - 4, this.messageY + barHeight);
	    // The thumb position is proportional: for index 10 of 21 items with a bar height of 160 it
	    // sits at 80.
	    int thumbY = this.selectedIndex * barHeight / (this.items.size() - 1);
	    gArg.drawLine(this.width - 6, this.messageY + thumbY, this.width - 2, this.messageY + thumbY);
	}
	this.needsRedraw = false;
    }

    public final void moveUp() {
	this.showScrollbar();
	if (this.selectedIndex > 0) {
	    --this.selectedIndex;
	    if (this.selectedIndex < this.firstVisible)
		--this.firstVisible;
	    // selectIndex redoes the window check, so the decrement above only keeps the two in step.
	    this.selectIndex(this.selectedIndex);
	}
    }

    public final boolean isCurrent() {
	if (this.mainCanvas.currentScreen == this)
	    return true;
	else
	    return false;
    }

    private void showScrollbar() {
	this.scrollVisible = true;
	this.scrollTimer = 10;
    }

    public final void moveDown() {
	this.showScrollbar();
	if (this.selectedIndex < this.items.size() - 1) {
	    ++this.selectedIndex;
	    if (this.selectedIndex - this.firstVisible > this.visibleCount - 1)
		++this.firstVisible;
	    this.selectIndex(this.selectedIndex);
	}
    }

    public final void scrollItemRight(MenuItem itemArg) {
	this.repeatDelay = 10;
	if (itemArg != null)
	    itemArg.scroll(10);
	this.mainCanvas.repaint();
    }

    public final void scrollItemLeft(MenuItem itemArg) {
	this.repeatDelay = 10;
	if (itemArg != null)
	    itemArg.scroll(-10);
	this.mainCanvas.repaint();
    }

    public void onItemAction(MenuItem itemArg) {
    }

    public void keyReleased(int keyCode) {
	this.keyHeld = false;
    }

    public void keyPressed(int keyCode) {
	this.gameAction = this.mainCanvas.getGameAction(keyCode);
	if (this.gameAction == Canvas.UP) {
	    this.moveUp();
	} else if (this.gameAction == Canvas.DOWN) {
	    this.moveDown();
	} else if (this.gameAction == Canvas.RIGHT) {
	    this.scrollItemRight(this.selectedItem);
	} else if (this.gameAction == Canvas.LEFT) {
	    this.scrollItemLeft(this.selectedItem);
	} else if (this.gameAction == Canvas.FIRE || this.gameAction == Canvas.GAME_A || this.gameAction == Canvas.GAME_B
		|| this.gameAction == Canvas.GAME_C || this.gameAction == Canvas.GAME_D) {
	    this.onItemAction(this.selectedItem);
	}
	// A fresh press arms a three-tick delay before repeats start; while the key stays held,
	// keyRepeat stays at 0 and the key repeats on every tick.
	if (!this.keyHeld)
	    this.keyRepeat = 3;
	this.keyHeld = true;
	this.lastAction = this.gameAction;
	// keeps the raw key code so tick() can repeat the key press
	this.gameAction = keyCode;
    }

    public final void clearItems() {
	// The saved selection is also cleared, so a later resume cannot restore a removed item.
	this.items.removeAllElements();
	this.firstVisible = 0;
	if (this.selectedItem != null)
	    this.selectedItem.setHighlighted(false);
	this.selectedItem = null;
	this.selectedIndex = -1;
	this.savedItem = null;
	this.savedIndex = -1;
	this.paused = false;
    }

    public Command[] getCommands() {
	return this.commands;
    }

    public void commandAction(Command command, Displayable displayable) {

    }

    public final CommandListener getCommandListener() {
	// A screen with no listener set handles its own commands.
	if (this.commandListener == null)
	    this.commandListener = this;
	return this.commandListener;
    }

    public final MainCanvas getCanvas() {
	return this.mainCanvas;
    }

    public static final Vector getScreens() {
	return screens;
    }

    public void tick(int tickArg) {
	// Inactive screens do nothing on a tick, even though they stay registered.
	if (!this.active)
	    return;
	// A local index, as draw() walks the rows with loopIndex on the UI thread meanwhile. The pass
	// holds the vector, so rows cleared and added again on another thread wait for it to end.
	if (tickArg % 2 == 0) {
	    synchronized (this.items) {
		int index = 0;
		while (index < this.items.size()) {
		    this.tempItem = (MenuItem) this.items.elementAt(index);
		    this.needsRedraw |= this.tempItem.updateParts();
		    index++;
		}
	    }
	}
	this.stepRepeat();
	if (this.keyHeld && (this.lastAction == Canvas.UP || this.lastAction == Canvas.DOWN || this.lastAction == Canvas.LEFT
		|| this.lastAction == Canvas.RIGHT)) {
	    // This passes the stored raw key code, not the game action, back into keyPressed.
	    if (this.keyRepeat == 0)
		this.keyPressed(this.gameAction);
	    else
		this.keyRepeat--;
	}
	if (this.scrollVisible) {
	    // The scrollbar stays for 10 ticks, about 2 s, after the last up or down move.
	    if (this.scrollTimer == 0) {
		this.scrollVisible = false;
		this.needsRedraw = true;
	    } else {
		this.scrollTimer--;
	    }
	}
	if (this.needsRedraw || this.changed)
	    this.mainCanvas.repaint();
    }

    public static int tickCount = 0;

    private static void start() {
	Thread thread = new Thread() {
	    public final void run() {
		while (true) {
		    // Holding the registry lock stops screens from being added or removed in the middle of
		    // a pass.
		    synchronized (MenuScreen.getScreens()) {
			for (int index = 0; index < MenuScreen.getScreens().size(); ++index)
			    ((MenuScreen) MenuScreen.getScreens().elementAt(index)).tick(MenuScreen.tickCount);
			// tickCount grows on each pass; tick uses even values, so icons update every 400 ms.
			MenuScreen.tickCount++;
		    }
		    try {
			Thread.sleep(200L);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
	    }
	};
	thread.start();
    }

    static {
	// Runs when the class is first loaded, so the tick thread exists before any screen does.
	start();
    }
}
