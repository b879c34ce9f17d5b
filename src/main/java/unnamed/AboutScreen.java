/*
 * Shows a fixed list of text lines about the program. The single command and any row action both
 * return to the screen passed in at construction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AboutScreen extends MenuScreen implements CommandListener {
   public MenuScreen parent = null;

   public AboutScreen(MenuScreen parent) {
      this.parent = parent;
      this.setMessage("o programie".toCharArray());
      this.addItem(new MenuItem("jadugadu_me"));
      this.addItem(new MenuItem("wersja 0.0.9"));
      this.addItem(new MenuItem("autor: tomek"));
      this.addItem(new MenuItem("strona: www.komunikator.example"));
      this.addItem(new MenuItem("email: kontakt@komunikator.example"));
      // There is only one BACK command. commandAction ignores which command arrived and goes
      // through onItemAction, so both paths share one exit.
      this.commands = new Command[1];
      this.commands[0] = new Command("wróć", Command.BACK, 0);
   }

   public final void commandAction(Command command, Displayable displayable) {
      this.onItemAction(null);
   }

   public final void onItemAction(MenuItem item) {
      mainCanvas.setScreen(this.parent);
   }
}
