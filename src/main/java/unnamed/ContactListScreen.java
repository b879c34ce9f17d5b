/*
 * Draws the contact list's top bar over the base menu and hands the selected contact to the
 * controller on either command. A static buffer holds the current time for the bar and for chat
 * headers. tick refreshes the clock every 10 frames and steps the message blink every 2. It
 * repaints only when its own dirty flag is set and the base class has no redraw pending.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main contact list. Its top bar holds the status icon, the blinking message and info icons,
 * and the clock at the right edge.
 */
public final class ContactListScreen extends MenuScreen {
   /**
    * One HH:MM:SS buffer is shared by all callers. Each currentTime call overwrites it, so any
    * array already returned changes on the next call.
    */
   private static char[] timeBuffer = new char[8];
   private static char zeroDigit = '0';
   private static Date now = null;
   private static Calendar calendar = null;
   private int imageY = 0;
   private Image mainIcon = null;
   private BlinkingImage infoBlink = null;
   private boolean showInfo = false;
   private boolean pending = false;
   private GaduController controller = null;
   private BlinkingImage messageBlink = null;
   private boolean dirty = true;

   static {
      now = new Date(System.currentTimeMillis());

      try {
         // An offset of 2 gives the zone ID GMT+2:00. If the lookup throws, the device's default
         // zone is used.
         calendar = Calendar.getInstance(TimeZone.getTimeZone(new StringBuffer("GMT+").append(Settings.getClockOffset()).append(":00").toString()));
      } catch (Exception e) {
         calendar = Calendar.getInstance();
      }

      calendar.setTime(new Date(System.currentTimeMillis()));
   }

   public static final char[] currentTime() {
      now.setTime(System.currentTimeMillis());
      calendar.setTime(now);
      // Tens and units become two digits, so 9 hours gives '0' then '9'.
      int value = calendar.get(Calendar.HOUR_OF_DAY);
      timeBuffer[0] = (char)(zeroDigit + value / 10);
      timeBuffer[1] = (char)(zeroDigit + value % 10);
      timeBuffer[2] = ':';
      value = calendar.get(Calendar.MINUTE);
      timeBuffer[3] = (char)(zeroDigit + value / 10);
      timeBuffer[4] = (char)(zeroDigit + value % 10);
      timeBuffer[5] = ':';
      value = calendar.get(Calendar.SECOND);
      timeBuffer[6] = (char)(zeroDigit + value / 10);
      timeBuffer[7] = (char)(zeroDigit + value % 10);
      return timeBuffer;
   }

   public ContactListScreen(GaduController controller) {
      this.controller = controller;
      // The bar takes the first row, so one fewer list row fits and the message moves down one
      // row.
      this.visibleCount--;
      this.messageY += this.itemHeight;
      this.commands = new Command[2];
      this.commands[0] = new Command("rozmawiaj", Command.OK, 0);
      this.commands[1] = new Command("opcje", Command.BACK, 0);
      this.messageBlink = new BlinkingImage(Icons.messageIcon, 1, 1, -3);
      this.infoBlink = new BlinkingImage(Icons.infoIcon, 1, 1, -3);
      this.setMainIcon(Settings.getInitialStatus());
      currentTime();
      // Centres the icon in the bar: item height 20 and icon height 12 give imageY 10 - 6 = 4.
      this.imageY = this.itemHeight / 2 - this.mainIcon.getHeight() / 2;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Commands are told apart by their label text, so a renamed label must also be changed here.
      if (command.getLabel().equals("rozmawiaj")) {
         if (this.selectedItem != null) {
            Object data = this.selectedItem.data;
            this.controller.selectItem((ContactItem)data);
         }
      } else if (command.getLabel().equals("opcje")) {
         Object data = null;
         if (this.selectedItem != null) {
            data = this.selectedItem.data;
            this.controller.showContactOptions((ContactItem)data, this);
         } else {
            this.controller.showContactOptions((ContactItem)data, this);
         }
      }

   }

   public final void draw(Graphics graphics) {
      super.draw(graphics);
      graphics.setColor(10594753);
      graphics.fillRect(1, 1, this.itemWidth - 2, this.itemHeight - 2);
      graphics.drawImage(this.mainIcon, 2, this.imageY, Graphics.LEFT | Graphics.TOP);
      if (this.showInfo) {
         // The info icon's x is twice the status icon width plus 17. The message icon sits at a
         // fixed x of 16.
         graphics.drawImage(this.infoBlink.image, this.mainIcon.getWidth() * 2 + 17, this.imageY, Graphics.LEFT | Graphics.TOP);
      }

      if (this.messageBlink.isBlinking()) {
         graphics.drawImage(this.messageBlink.image, 16, this.imageY, Graphics.LEFT | Graphics.TOP);
      }

      graphics.setFont(Fonts.boldFont);
      graphics.setColor(Colors.borderColor);
      // The time is right-aligned with a 3-pixel margin.
      graphics.drawChars(timeBuffer, 0, timeBuffer.length, this.itemWidth - Fonts.boldFont.charsWidth(timeBuffer, 0, timeBuffer.length) - 3, MenuItem.textY, Graphics.LEFT | Graphics.TOP);
      this.dirty = false;
   }

   private void setMainIcon(int status) {
      if (status == 2) {
         this.mainIcon = Icons.onlineIcon;
      } else if (status == 3) {
         this.mainIcon = Icons.awayIcon;
      } else if (status == 20) {
         this.mainIcon = Icons.offlineIcon;
      }

   }

   public final void setPending(boolean pending) {
      this.pending = pending;
      // Pending sets the message timer to -2; otherwise it goes back to the initial -3.
      if (this.pending) {
         this.messageBlink.timer = -2;
      } else {
         this.messageBlink.timer = -3;
      }

      this.dirty = true;
   }

   public final void setIcon(int status, boolean showInfo) {
      this.showInfo = showInfo;
      this.setMainIcon(status);
      this.dirty = true;
   }

   public final void tick(int frame) {
      if (this.active) {
         if (frame % 10 == 0) {
            currentTime();
            this.dirty = true;
         }

         if (frame % 2 == 0) {
            boolean wasBlinking = this.messageBlink.isBlinking();
            this.messageBlink.tick();
            // Only a change in blink visibility marks the bar dirty, so no repaint happens while
            // the visibility stays the same.
            if (wasBlinking != this.messageBlink.isBlinking()) {
               this.dirty = true;
            }
         }

         super.tick(frame);
         // The repaint is skipped when the base class already flagged a redraw of its own.
         if (!this.needsRedraw && !this.changed && this.dirty) {
            mainCanvas.repaint();
         }

      }
   }
}
