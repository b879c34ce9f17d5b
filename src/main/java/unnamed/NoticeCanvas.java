/*
 * Shows one centred line of text on a full-screen canvas, then after a delay hands the display to
 * the screen given at construction. showSplash sets the text and delay and clears the thread, and
 * the next paint starts a new timer thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NoticeCanvas extends Canvas implements Runnable {
   private String text;
   private int delaySeconds;
   private Thread thread;
   private MenuScreen nextScreen;
   private Font font;

   public NoticeCanvas(Display display, MenuScreen nextScreen, Font font) {
      this.delaySeconds = 0;
      this.thread = null;
      this.nextScreen = null;
      this.font = null;
      this.nextScreen = nextScreen;
      this.font = font;
   }

   /**
    * The first paint after showSplash starts the timer thread, which switches screens when it
    * ends.
    */
   public final void paint(Graphics graphics) {
      graphics.setFont(this.font);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(0);
      graphics.drawString(this.text, this.getWidth() / 2 - this.font.stringWidth(this.text) / 2, this.getHeight() / 2 - this.font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
      if (this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   public final void run() {
      try {
         // The delay is in seconds. An interrupt only prints its trace, and the switch to the next
         // screen still happens.
         Thread.sleep(this.delaySeconds * 1000);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      MainCanvas.getInstance().setScreen(this.nextScreen);
   }

   public final void showSplash(String text, int delaySeconds) {
      this.text = text;
      this.delaySeconds = delaySeconds;
      // Clearing the thread lets the next paint start a fresh timer when showSplash is called
      // again.
      this.thread = null;
      MainCanvas.getInstance().setDisplayable(this);
   }
}
