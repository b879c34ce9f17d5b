/*
 * A single menu row that renders its text into an off-screen image of its own size, with small
 * blinking images drawn over it. Text that is wider than the row scrolls back and forth in 3-pixel
 * steps, with a five-tick pause at each end. The dirty flag is raised by render and blink changes
 * and cleared by paint, so the owning screen knows when a repaint is needed. setSize must come
 * before layoutParts, setFont and the first render, because all three read width and height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem {
    public static int textY = 0;
    public boolean overflow = false;
    private BlinkingImage[] parts = null;
    private int partCount = 0;
    private BlinkingImage currentPart = null;
    private BlinkingImage tmpPart = null;
    private int pauseTicks = 5;
    private Font font = null;
    private Graphics bufferGraphics = null;
    private int firstPartWidth = 0;
    private Image buffer = null;
    public char[] text = null;
    private int textWidth = 0;
    private int scrollOffset = 0;
    private boolean dirty = true;
    private int scrollDirection = 1;
    private boolean highlighted = false;
    public Object data = null;
    private int width;
    private int height;
    public int colorIndex = 0;
    public boolean marked = false;

    /**
     * Splits text into lines by pixel width; a '\r' ends a line early, and an empty array yields
     * one line.
     */
    public static final Object[] wrapLines(Font font, char[] text, int maxWidth) {
	Vector lines = new Vector();
	int lineCount = 0;
	int fill = 0;
	int start = 0;
	int index = 0;
	int length = text.length;
	boolean done = false;
	do {
	    start = index;
	    StringBuffer buffer = new StringBuffer();
	    // The width is checked before each append, so the character that reaches maxWidth is still
	    // appended; the step back below excludes it.
	    while (index < length && font.stringWidth(buffer.toString()) < maxWidth && text[index] != '\r')
		buffer.append(text[index++]);
	    if (index < length) {
		if (text[index] != '\r')
		    --index;
	    } else {
		done = true;
	    }
	    lineCount++;
	    lines.addElement(ByteUtils.copyChars(text, start, index));
	    if (!done && text[index] == '\r')
		index += 2;
	} while (!done);
	Object[] result = new Object[lineCount];
	lines.copyInto(result);
	return result;
    }

    public static final void layoutParts(MenuItem itemArg) {
	BlinkingImage part = null;
	Image image = null;
	BlinkingImage[] pool = itemArg.parts;

	// A y of -1 means vertical centring: with a row height of 20 and an image of 8, y becomes 6. A
	// negative x is measured from the right edge: with a width of 120 and x of -10, x becomes 110.
	for (int i = 0; i < itemArg.partCount; ++i) {
	    if ((image = (part = pool[i]).image) != null) {
		if (part.y == -1)
		    part.setPosition(part.x, itemArg.height / 2 - part.image.getHeight() / 2);
		if (part.x < 0)
		    part.setPosition(itemArg.width + part.x, part.y);
		if (i == 0)
		    itemArg.firstPartWidth = part.image.getWidth() + part.x;
	    }
	}
    }

    public MenuItem(char[] text) {
	this(text, 0);
    }

    public MenuItem(char[] textArg, int colorIndexArg) {
	this.text = textArg;
	this.parts = new BlinkingImage[5];
	this.colorIndex = colorIndexArg;
    }

    public MenuItem(String textArg) {
	this(textArg.toCharArray());
    }

    public MenuItem(String textArg, int colorIndexArg) {
	this(textArg.toCharArray(), colorIndexArg);
    }

    public final void addPart(BlinkingImage partArg) {
	parts[partCount++] = partArg;
	dirty = true;
    }

    /**
     * A non-zero argument is a manual step that also sets the direction; zero is an automatic
     * tick, which only moves overflowing text after pauseTicks runs out.
     */
    public final void scroll(int advanceArg) {
	if (advanceArg != 0) {
	    scrollOffset += advanceArg;
	    scrollDirection = advanceArg > 0 ? 1 : -1;
	} else if (overflow) {
	    if (pauseTicks > 0)
		--pauseTicks;
	    else
		scrollOffset += scrollDirection * 3;
	}
	// The limit is the text width minus the room beside the icon. For textWidth 200, width 120 and
	// firstPartWidth 16 it is 99; reaching it clamps the offset, restarts the pause and reverses
	// direction.
	if (scrollOffset > textWidth - (width - firstPartWidth - 3)) {
	    scrollOffset = textWidth - (width - firstPartWidth - 3);
	    pauseTicks = 5;
	    scrollDirection = -scrollDirection;
	}
	if (scrollOffset < 0) {
	    scrollOffset = 0;
	    pauseTicks = 5;
	    scrollDirection = -scrollDirection;
	}
	this.render();
    }

    public final synchronized void render() {
	// The buffer is created once at the current size, so later setSize calls do not resize it.
	if (buffer == null) {
	    buffer = Image.createImage(width, height);
	    bufferGraphics = buffer.getGraphics();
	}
	bufferGraphics.setFont(font);
	bufferGraphics.setColor(highlighted ? Colors.selectionColor : Colors.highlightColors[colorIndex]);
	bufferGraphics.fillRoundRect(1, 0, width - 2, height, 3, 3);
	bufferGraphics.setColor(highlighted ? Colors.cursorColor : Colors.textColor);
	bufferGraphics.drawChars(text, 0, text.length, 4 + firstPartWidth - scrollOffset, textY, Graphics.LEFT | Graphics.TOP);
	bufferGraphics.setColor(highlighted ? Colors.selectionColor : Colors.highlightColors[colorIndex]);
	// Repainting the icon strip hides text that has scrolled left under it.
	bufferGraphics.fillRoundRect(1, 0, firstPartWidth, height, 3, 3);
	dirty = true;
    }

    public final boolean updateParts() {
	boolean blinkingState = false;
	int index = 0;
	for (index = 0; index < partCount; ++index) {
	    blinkingState = parts[index].isBlinking();
	    parts[index].tick();
	    // Only a change in blink visibility marks the row dirty; the returned flag also includes
	    // any pending render.
	    if (blinkingState != parts[index].isBlinking())
		dirty = true;
	}
	return dirty;
    }

    public final void paint(Graphics gArg, int xArg, int yArg) {
	if (buffer == null)
	    render();
	gArg.drawImage(buffer, xArg, yArg, Graphics.LEFT | Graphics.TOP);
	for (int index = 0; index < partCount; ++index) {
	    currentPart = parts[index];
	    if (currentPart.isBlinking())
		gArg.drawImage(currentPart.image, xArg + currentPart.x, yArg + currentPart.y, Graphics.LEFT | Graphics.TOP);
	}
	dirty = false;
    }

    public final void clearDirty() {
	dirty = false;
    }

    public final void setFont(Font font) {
	this.font = font;
	textWidth = this.font.charsWidth(text, 0, text.length);
	// Overflow is only ever set to true here; a later font change never clears it.
	if (textWidth > width - firstPartWidth)
	    overflow = true;
    }

    public final void setHighlighted(boolean highlighted) {
	if (highlighted != this.highlighted) {
	    this.highlighted = highlighted;
	    // Resetting pauseTicks makes newly highlighted text wait five ticks before it scrolls.
	    this.pauseTicks = 5;
	    this.render();
	}
    }

    public final void setSize(int width, int height) {
	this.width = width;
	this.height = height;
    }

    public final void setColorIndex(int colorIndex) {
	this.colorIndex = colorIndex;
	this.render();
    }
}
