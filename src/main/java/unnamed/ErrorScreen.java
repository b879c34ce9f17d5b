/*
 * Prints the stack trace, then appends rows for the error's message, its string form, the source's
 * class name and string form, and the given info. It then switches the main canvas to this screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class ErrorScreen extends MenuScreen {
   public ErrorScreen(Display display) {
      this.setMessage("error:");
   }

   public final void reportError(Exception error, Object source, String info) {
      error.printStackTrace();
      this.addItem(new MenuItem((new StringBuffer()).append(error.getMessage()).toString()));
      this.addItem(new MenuItem((new StringBuffer()).append(error.toString()).toString()));
      this.addItem(new MenuItem((new StringBuffer("at: ")).append(source.getClass().getName()).toString()));
      this.addItem(new MenuItem((new StringBuffer()).append(source.toString()).toString()));
      this.addItem(new MenuItem(info));
      mainCanvas.setScreen(this);
   }
}
