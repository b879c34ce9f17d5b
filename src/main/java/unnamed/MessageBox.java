/*
 * A text box that takes up to 200 characters of any input, with an OK and a CANCEL command. The
 * no-argument form has its own fixed title and send label; the other form takes the title and uses
 * an ok label.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageBox extends TextBox {
   public MessageBox() {
      super("nowa wiadomość:", "", 200, TextField.ANY);
      this.addCommand(new Command("wyślij", Command.OK, 0));
      this.addCommand(new Command("anuluj", Command.CANCEL, 0));
   }

   public MessageBox(String title) {
      super(title, "", 200, TextField.ANY);
      this.addCommand(new Command("ok", Command.OK, 0));
      this.addCommand(new Command("anuluj", Command.CANCEL, 0));
   }
}
