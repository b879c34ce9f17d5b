/*
 * Provides a chat input screen. In mode 1 it is a multi-tap keypad editor for one line: each
 * digit, * or # press picks a key group in charTable and cycles through its characters, shown in a
 * chooser row. tick commits the choice after a few idle ticks. The line is split into three
 * strings: textBefore and textAfter hold what has scrolled off left and right, text is the visible
 * part, cursor indexes into it, and sending joins all three. A key still held at commit time acts
 * as a command through handleHeldKey. In other modes the screen offers a napisz command that opens
 * the shared message box.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Text editor menu.
 */
public final class TextInput extends MenuScreen implements CommandListener {
    /**
     * The mode 1 send command; commandAction tells it apart from other wyślij commands by
     * reference.
     */
    private Command sendCommand = null;

    private ContactItem contactItem = null;

    /**
     * Drawn as the blinking cursor when no character is being composed.
     */
    private static char cursorChar = '|';

    /**
     * Set once from the constructor, as is inputMode; only the value 1 enables the keypad editor,
     * the row reservation and close's restore.
     */
    private int mode = -1;

    /**
     * keyPressed handles keys only when this is 1.
     */
    private int inputMode = 0;

    /**
     * Indexed [key][case][position]. Keys 0 to 9 follow the digit keys, 10 is * and 11 is #. Case
     * 0 holds lower case and case 1 upper case, and both rows of each key have the same length.
     */
    public static final char charTable[][][] = {

            {
                    { '.', ',', '?', '0', '+', '-', ':', ';' },
                    { '.', ',', '?', '0', '+', '-', ':', ';' } },
            {
                    { ' ', '1' },
                    { ' ', '1' } },
            {
                    { 'a', 'ą', 'b', 'c', 'ć', '2' },
                    { 'A', 'Ą', 'B', 'C', 'Ć', '2' } },
            {
                    { 'd', 'e', 'ę', 'f', '3' },
                    { 'D', 'E', 'Ę', 'F', '3' } },
            {
                    { 'g', 'h', 'i', '4' },
                    { 'G', 'H', 'I', '4' } },
            {
                    { 'j', 'k', 'l', 'ł', '5' },
                    { 'J', 'K', 'L', 'Ł', '5' } },
            {
                    { 'm', 'n', 'ń', 'o', 'ó', '6' },
                    { 'M', 'N', 'Ń', 'O', 'Ó', '6' } },
            {
                    { 'p', 'q', 'r', 's', 'ś', '7' },
                    { 'P', 'Q', 'R', 'S', 'Ś', '7' } },
            {
                    { 't', 'u', 'v', '8' },
                    { 'T', 'U', 'V', '8' } },
            {
                    { 'w', 'x', 'y', 'z', 'ż', 'ź', '9' },
                    { 'W', 'X', 'Y', 'Z', 'Ż', 'Ź', '9' } },
            {
                    { '*', '/', '(', ')', '=', '<', '>', '%' },
                    { '*', '/', '(', ')', '=', '<', '>', '%' } },
            {
                    { '#', '@', '\\', '&', '\'' },
                    { '#', '@', '\\', '&', '\'' } }

    };

    /**
     * Blink phase, flipped on every active tick; forced true while a held key moves the cursor.
     */
    private boolean cursorVisible = false;

    /**
     * The character currently offered for the composing key.
     */
    private char currentChar = 0;

    /**
     * Scratch x position, used only while draw lays out the chooser row.
     */
    private int pixelX = 0;

    /**
     * Width of currentChar, set after each key press; advanceCursor adds it to textWidth and
     * cursorX.
     */
    private int charWidth = 0;

    /**
     * cursorX is the cursor's pixel x within the line; keyIndex is the charTable row of the key
     * being composed.
     */
    private int cursorX = 0, keyIndex = 0;

    /**
     * Position within that key's characters; wraps to 0 past the last one.
     */
    private int charPos = 0;

    /**
     * Text scrolled off the left edge of the line; null outside mode 1.
     */
    private String textBefore = null;

    /**
     * Text scrolled off the right edge of the line; null outside mode 1.
     */
    private String textAfter = null;

    /**
     * cursor ranges from 0 to text.length(); drawIndex is a loop counter for draw.
     */
    private int cursor = 0, drawIndex = 0;

    /**
     * For each case and key, the total chooser width: the sum of every character's width plus 2.
     */
    private int[][] charWidths = null;

    private int rows = 0;

    private int rowY = 0;

    /**
     * True from a key press until its release; commitChar uses it to tell a tap from a hold.
     */
    private boolean keyDown = false;

    /**
     * dirty forces the line and its border to be redrawn; editing is true while a held key acts as
     * a command.
     */
    private boolean dirty = false, editing = false;

    /**
     * Pixel width of text, kept current by advanceCursor and updateCursorMetrics.
     */
    private int textWidth = 0;

    private String text = "";

    /**
     * Key code of the latest press, which handleHeldKey checks for 1, 3 and *.
     */
    private int lastKey = 0;

    /**
     * True from a key's first press until its character is committed.
     */
    private boolean inChar = false;

    private int caseMode = 0;

    private int lineY = 0;

    /**
     * Ticks left before the composing character commits; each press sets it to 4, and tick counts
     * it down to -1.
     */
    private int pendingKey = -1;

    public TextInput(final char[] title, final ContactItem contactItem,
            final int mode) {
        this.mode = mode;
        this.contactItem = contactItem;
        this.inputMode = mode;
        this.commands = new Command[2];
        if (mode == 1) {
            this.textBefore = new String();
            this.textAfter = new String();
            this.charWidths = new int[2][];
            // The widths are summed once so draw can size the chooser highlight. Key 1 holds a
            // space and '1'; with widths 3 and 5, its entry is 3+2+5+2 = 12.
            this.charWidths[0] = new int[TextInput.charTable.length];
            this.charWidths[1] = new int[TextInput.charTable.length];
            for (int i = 0; i < this.charWidths[0].length; i++) {
                for (int f = 0; f < TextInput.charTable[i][0].length; f++) {
                    this.charWidths[0][i] += MenuScreen.font
                            .charWidth(TextInput.charTable[i][0][f]) + 2;
                    this.charWidths[1][i] += MenuScreen.font
                            .charWidth(TextInput.charTable[i][1][f]) + 2;
                }
            }
            // One row is taken from the shared visibleCount for the edit line; with only one row
            // left, nothing is taken and a message is printed.
            if (MenuScreen.visibleCount > 1) {
                MenuScreen.visibleCount--;
            } else {
                System.out.println("not enough screen space!");
            }
            this.rows = MenuScreen.visibleCount;
            // Example: 5 rows, lineGap 1 and itemHeight 12 put the edit line at y = 65.
            this.lineY = this.rows
                    * (MenuScreen.lineGap + MenuScreen.itemHeight);
            this.sendCommand = new Command("wyślij", Command.OK, 0);
            this.commands[1] = this.sendCommand;
        } else {
            this.commands[1] = new Command("napisz", Command.OK, 0);
        }
        this.setMessage(title);
        // Computed after any decrement, so in mode 1 the chooser row sits below the reduced menu.
        this.rowY = (MenuScreen.itemHeight * MenuScreen.visibleCount)
                + MenuScreen.visibleCount;
        this.commands[0] = new Command("opcje", Command.BACK, 0);
    }

    /**
     * Gives back the row that mode 1 took from the shared visibleCount.
     */
    public final void close() {
        if (this.mode == 1) {
            MenuScreen.visibleCount++;
        }
    }

    public final void deleteChar() {
        // Removes the character left of the cursor and re-measures. At cursor 0 it instead drops
        // the last hidden character of textBefore, so "ab" becomes "a" and text stays as it was.
        // Nothing changes when both are empty.
        if (this.cursor > 0) {
            this.text = this.text.substring(0, this.cursor - 1)
                    + this.text.substring(this.cursor, this.text.length());
            this.cursor--;
            this.updateCursorMetrics();
        } else if ((this.textBefore != null) && (this.textBefore.length() > 0)) {

            this.textBefore = this.textBefore.substring(0,
                    this.textBefore.length() - 1);

        }
    }

    public final void handleHeldKey() {
        // Runs once per tick while editing, so a held key repeats. Key 1 moves the cursor left one
        // place per tick and key 3 moves it right. At either edge of text, the view scrolls one
        // character between text and the hidden strings instead.
        if (this.editing) {
            // key '1': move the cursor left
            if (this.lastKey == Canvas.KEY_NUM1) {
                if (this.cursor > 0) {
                    this.cursor--;
                } else {
                    // Scroll left: the last visible character goes to the front of textAfter, and
                    // the last character of textBefore becomes the first visible one; the cursor
                    // stays at 0.
                    if (this.textBefore.length() > 0) {
                        this.textAfter = this.text.charAt(this.text.length() - 1)
                                + this.textAfter;
                        this.text = this.textBefore
                                .charAt(this.textBefore.length() - 1)
                                + this.text.substring(0, this.text.length() - 1);

                        this.textBefore = this.textBefore.substring(0,
                                this.textBefore.length() - 1);
                    }
                }
                this.updateCursorMetrics();
                this.cursorVisible = true;

            }

            // key '*': toggle letter case
            if (this.lastKey == Canvas.KEY_STAR) {
                if (this.caseMode == 0) {
                    this.caseMode = 1;
                } else {
                    this.caseMode = 0;
                }
                this.cursorVisible = true;
                // Clearing editing and keyDown makes the case toggle once per hold rather than on
                // every tick.
                this.editing = false;
                this.keyDown = false;
                this.needsRedraw = true;
            }

            // key '3': move the cursor right
            if (this.lastKey == Canvas.KEY_NUM3) {
                if (this.cursor < this.text.length()) {
                    this.cursor++;
                } else {
                    // Scroll right, mirroring the left case; the cursor stays at the end of text.
                    if (this.textAfter.length() > 0) {
                        this.textBefore += this.text.charAt(0);
                        this.text = this.text.substring(1, this.text.length())
                                + this.textAfter.charAt(0);
                        this.textAfter = this.textAfter.substring(1,
                                this.textAfter.length());
                        this.updateCursorMetrics();
                    }
                }
                this.updateCursorMetrics();
                this.cursorVisible = true;

            }

        }
    }

    @Override
    public final void commandAction(final Command c, final Displayable disp) {
        // Commands are matched by label text. anuluj falls through to the other label checks, none
        // of which match it.
        if (c.getLabel().equals("anuluj")) {
            this.mainCanvas.setScreen(this.contactItem.openChat());
        }
        if (c.getLabel().equals("opcje")) {
            this.contactItem.openMenu();
            return;
        }
        String st = null;
        if (c.getLabel().equals("wyślij")) {
            if (c == this.sendCommand) {
                // A character still being composed is committed first. The whole line, including
                // the scrolled-off parts, is then sent and every part cleared; an empty line sends
                // nothing.
                if (this.inChar) {
                    this.commitChar();
                }
                this.text = this.textBefore + this.text + this.textAfter;
                if (!this.text.equals("")) {
                    this.contactItem.showOwnMessage(this.text
                            .toCharArray());
                    this.textBefore = "";
                    this.textAfter = "";
                    this.text = "";
                    this.textWidth = 0;
                    this.cursorX = 0;
                    this.cursor = 0;
                    this.mainCanvas.repaint();
                    return;
                }
            } else {
                // Any other command labelled wyślij is read from the shared message box: a
                // non-empty string is sent and the chat reopened.
                st = GaduController.getMessageBox().getString();
                if (!st.equals("")) {
                    this.contactItem.showOwnMessage(st.toCharArray());
                    this.mainCanvas.setScreen(this.contactItem.openChat());
                    return;
                }
            }

        }
        if (c.getLabel().equals("napisz")) {
            // Makes this screen the message box's listener, so the box's commands come back here.
            GaduController.showMessageBox(this);
        }
    }

    public final synchronized void commitChar() {
        // Called from tick once pendingKey runs out, and before sending. A released key advances
        // the cursor past the composed character. A key still down turns the press into a command:
        // the candidate character is removed and editing starts, which handleHeldKey then serves.
        if (this.inChar) {
            if (!this.keyDown) {
                this.advanceCursor();
                this.resume();
            } else {
                if (this.cursor < this.text.length()) {
                    this.text = this.text.substring(0, this.cursor)
                            + this.text.substring(this.cursor + 1,
                                    this.text.length());
                }
                this.editing = true;
                this.mainCanvas.repaint();
            }
            this.charPos = 0;
            this.inChar = false;
        }
    }

    private synchronized void advanceCursor() {
        // Moves the cursor past the new character. If the line would pass itemWidth - 10 (90
        // pixels when itemWidth is 100), characters are moved out until text fits. They leave from
        // the end into textAfter while cursor + 1 is below text's length; otherwise they leave
        // from the front into textBefore, pulling the cursor back.
        this.cursor++;
        if ((this.textWidth + this.charWidth) > (this.itemWidth - 10)) {
            while (MenuScreen.font.stringWidth(this.text) > (this.itemWidth - 10)) {
                if ((this.cursor + 1) < this.text.length()) {
                    this.textAfter = this.text
                            .charAt(this.text.length() - 1)
                            + this.textAfter;
                    this.text = this.text.substring(0, this.text.length() - 1);

                } else {

                    this.textBefore += this.text.charAt(0);
                    this.text = this.text.substring(1, this.text.length());
                    this.cursor--;

                }
            }

            // Keeps cursor within text after trimming.
            if (this.cursor > this.text.length()) {
                this.cursor = this.text.length();
            }

            this.updateCursorMetrics();
        } else {
            // Below the limit, widths are updated incrementally instead of measuring text again.
            this.textWidth += this.charWidth;
            this.cursorX += this.charWidth;
        }
        this.dirty = true;
        this.mainCanvas.repaint();
    }

    private void setCharAtCursor(final int replaced) {
        // replaced 0 inserts the character at the cursor, and 1 overwrites the character there
        // when the same key cycles. Example: text "ab" with cursor 1; key 2 inserts to give "aab",
        // and a second press replaces that character to give "aąb".
        this.currentChar = TextInput.charTable[this.keyIndex][this.caseMode][this.charPos];
        this.text = this.text.substring(0, this.cursor) + this.currentChar
                + this.text.substring(this.cursor + replaced, this.text.length());
    }

    /**
     * Takes the lock that commitChar holds on the ticker thread, so a press never meets a commit
     * half done.
     */
    @Override
    public final synchronized void keyPressed(final int keyCode) {
        // Negative codes go to the menu's handling; only positive codes reach the editor.
        if (keyCode < 0) {
            super.keyPressed(keyCode);
        }
        if (this.inputMode == 1) {
            this.keyDown = true;
            this.lastKey = keyCode;
            if (keyCode > 0) {
                this.pause(false);
                // Codes 48 to 57 equal KEY_NUM0 to KEY_NUM9.
                if ((keyCode > 47) && (keyCode < 58)) {
                    if (this.inChar) {
                        // A different key while composing commits the previous character by
                        // advancing the cursor, then starts the new key at its first character.
                        if (this.keyIndex != (keyCode - Canvas.KEY_NUM0)) {
                            this.advanceCursor();
                            this.keyIndex = keyCode - Canvas.KEY_NUM0;
                            this.charPos = 0;
                            this.setCharAtCursor(0);

                        } else {
                            // Pressing the same key again cycles its characters; key 2 in lower
                            // case has six, so a seventh press returns to a.
                            this.charPos++;
                            if (this.charPos >= TextInput.charTable[this.keyIndex][this.caseMode].length) {
                                this.charPos = 0;
                            }
                            this.setCharAtCursor(1);
                        }
                    } else {
                        this.keyIndex = keyCode - '0';
                        this.inChar = true;
                        this.setCharAtCursor(0);
                    }
                    this.currentChar = TextInput.charTable[this.keyIndex][this.caseMode][this.charPos];
                    // Restarts the idle countdown for the commit.
                    this.pendingKey = 4;

                } else if ((keyCode == Canvas.KEY_STAR)
                        || (keyCode == Canvas.KEY_POUND)) {
                    // * and # compose from rows 10 and 11, the same way digits do.
                    this.pause();
                    if (this.inChar) {
                        if (((keyCode == Canvas.KEY_STAR) && (this.keyIndex != 10))
                                || ((keyCode == Canvas.KEY_POUND) && (this.keyIndex != 11))) {

                            if (keyCode == Canvas.KEY_STAR) {
                                this.keyIndex = 10;
                            }
                            if (keyCode == Canvas.KEY_POUND) {
                                this.keyIndex = 11;
                            }
                            this.charPos = 0;
                            this.advanceCursor();
                            this.setCharAtCursor(0);

                        } else {
                            this.charPos++;
                            if (this.charPos >= TextInput.charTable[this.keyIndex][this.caseMode].length) {
                                this.charPos = 0;
                            }
                            this.setCharAtCursor(1);
                        }
                    } else {
                        if (keyCode == Canvas.KEY_STAR) {
                            this.keyIndex = 10;
                        }
                        if (keyCode == Canvas.KEY_POUND) {
                            this.keyIndex = 11;
                        }
                        this.inChar = true;
                        this.setCharAtCursor(0);
                    }
                    this.currentChar = TextInput.charTable[this.keyIndex][this.caseMode][this.charPos];
                    this.pendingKey = 4;
                } else {
                    this.text += this.currentChar;
                    this.cursor++;
                }
                // charWidth follows the latest candidate, so the cursor box and advanceCursor use
                // its width.
                this.charWidth = MenuScreen.font.charWidth(this.currentChar);
                this.mainCanvas.repaint();
            }
        }
    }

    @Override
    public final void keyReleased(final int keyCode) {
        super.keyReleased(keyCode);
        // Clearing keyDown makes the next commit a typed character; ending editing forces a full
        // redraw of the line.
        this.keyDown = false;

        if (this.editing) {
            this.editing = false;
            this.dirty = true;
            this.mainCanvas.repaint();
        }
    }

    @Override
    public final void draw(final Graphics graphics) {
        // A pending menu redraw also marks the edit line dirty; dirty is cleared at the end of
        // every draw.
        this.dirty = this.needsRedraw || this.dirty;
        if (this.dirty) {
            super.draw(graphics);
        }
        if (this.mode == 1) {
            // The edit line is cleared only when it is about to be redrawn.
            if (this.inChar || this.editing || this.dirty) {

                graphics.setColor(Colors.backgroundColor);
                graphics.fillRect(0, this.lineY, this.itemWidth,
                        MenuScreen.itemHeight + 1);
            }
            graphics.setFont(MenuScreen.font);
            if (this.inChar) {

                // Chooser row: a highlighted area as wide as the key's charWidths entry, then
                // background for the rest of the row.
                this.pixelX = this.charWidths[this.caseMode][this.keyIndex];
                graphics.setColor(Colors.highlightColors[0]);
                graphics.fillRect(0, this.rowY, (this.pixelX + 1) + 1,
                        MenuScreen.itemHeight + 1);

                graphics.setColor(Colors.backgroundColor);
                graphics.fillRect((this.pixelX + 1) + 1, this.rowY,
                        this.itemWidth, MenuScreen.itemHeight + 1);
                this.pixelX = 1;

                graphics.setColor(Colors.textColor);

                // Each candidate is drawn at pixelX + drawIndex + 1. pixelX grows by width + 1 and
                // drawIndex by 1, so each slot takes width + 2, matching the sums in charWidths.
                for (this.drawIndex = 0; this.drawIndex < TextInput.charTable[this.keyIndex][this.caseMode].length; this.drawIndex++) {

                    graphics.drawChar(
                            TextInput.charTable[this.keyIndex][this.caseMode][this.drawIndex],
                            (this.pixelX + this.drawIndex) + 1, this.rowY
                                    + MenuItem.textY, Graphics.LEFT
                                    | Graphics.TOP);

                    if (this.drawIndex == this.charPos) {
                        graphics.drawRect(
                                this.pixelX + this.drawIndex,
                                this.rowY + 1,
                                MenuScreen.font
                                        .charWidth(TextInput.charTable[this.keyIndex][this.caseMode][this.drawIndex])
                                        + 1 + 1,
                                (MenuScreen.itemHeight - 1) - 1);
                    }
                    this.pixelX += 1
                            + MenuScreen.font
                                    .charWidth(TextInput.charTable[this.keyIndex][this.caseMode][this.drawIndex]);
                }

                this.pixelX = this.charWidths[this.caseMode][this.keyIndex];

                graphics.drawRect(0, this.rowY, this.pixelX + 1 + 1,
                        MenuScreen.itemHeight);

                // The candidate is also drawn at the cursor on the edit line, and boxed while the
                // blink is on.
                graphics.drawChar(this.currentChar, this.cursorX + 1,
                        this.lineY + MenuItem.textY, Graphics.LEFT
                                | Graphics.TOP);

                if (this.cursorVisible) {
                    graphics.drawRect(this.cursorX, this.lineY + 1,
                            this.charWidth + 1, MenuScreen.itemHeight - 3);
                }

            } else if (this.cursorVisible) {
                // When no character is being composed, the cursor character alternates between
                // textColor and 0xFFFFFF on each tick.
                graphics.setColor(Colors.textColor);
                graphics.drawChar(TextInput.cursorChar,
                        this.cursorX,
                        this.lineY + MenuItem.textY,
                        Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setColor(0xFFFFFF);
                graphics.drawChar(TextInput.cursorChar,
                        this.cursorX,
                        this.lineY + MenuItem.textY,
                        Graphics.LEFT | Graphics.TOP);
            }

            // Text is redrawn only after a change; the border is drawn only when no character is
            // being composed.
            if (this.dirty || this.inChar || this.editing) {
                graphics.setColor(Colors.textColor);
                graphics.drawString(this.text, 1, this.lineY + MenuItem.textY,
                        Graphics.LEFT | Graphics.TOP);
            }
            if (!this.inChar && this.dirty) {
                graphics.setColor(Colors.textColor);
                graphics.drawRect(0, this.lineY, this.itemWidth - 1,
                        MenuScreen.itemHeight);
            }
        }
        this.dirty = false;
    }

    @Override
    public final void tick(final int ticks) {
        // Inactive screens skip blinking, commits and held-key handling.
        if (!this.active) {
            return;
        }
        this.cursorVisible = !this.cursorVisible;
        // The commit check comes before the decrement: after a press sets 4, active ticks leave 3,
        // 2, 1 and 0, and the fifth tick commits.
        if ((this.pendingKey <= 0) && this.inChar) {
            this.commitChar();
        }
        this.handleHeldKey();
        this.mainCanvas.repaint();
        super.tick(ticks);
        // Stopping at -1 keeps the countdown idle until the next press.
        if (this.pendingKey > -1) {
            this.pendingKey--;
        }
    }

    private void updateCursorMetrics() {
        // Measures from scratch: cursorX is the width of text left of the cursor and textWidth the
        // width of all of it; text "abc" with cursor 2 gives cursorX the width of "ab".
        this.cursorX = MenuScreen.font.stringWidth(this.text
                .substring(0, this.cursor));
        this.textWidth = MenuScreen.font.stringWidth(this.text);
    }
}
