/*
 * A farewell canvas whose first paint starts a thread once; that thread waits two seconds, resets
 * the stored settings and ends the MIDlet.
 */
package unnamed;

import telnetra.Telnetra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class EndingCanvas extends Canvas implements Runnable {
	private Thread thread = null;

	public EndingCanvas() {
		this.thread = new Thread(this);
	}

	public final void paint(Graphics graphicsArg) {
		graphicsArg.setColor(16777215);
		graphicsArg.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphicsArg.setColor(0);
		graphicsArg.drawString("jadug ending...", 1, 10, 0);
		graphicsArg.drawString("----------------", 1, 20, 0);
		graphicsArg.drawString("greetings to:", 1, 30, 0);
		graphicsArg.drawString("kotek... (CREW)", 1, 50, 0);
		// The field is cleared after starting, so repaints cannot start the thread a second time.
		if (this.thread != null) {
			this.thread.start();
			this.thread = null;
		}
	}

	public final void run() {
		try {
			// Gives the farewell text about 2000 ms on screen before the exit.
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
		}

		// Stored settings are reset before the MIDlet is destroyed.
		Settings.resetStore();
		Telnetra.getMidlet().notifyDestroyed();
	}
}
