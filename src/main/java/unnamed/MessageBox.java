package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

/**
 * Text entry of up to 200 characters with no input constraint; the default title is for a new
 * message.
 */
public final class MessageBox extends TextBox {
   public MessageBox() {
      super("nowa wiadomość:", "", 200, 0);
      this.addCommand(new Command("wyślij", 4, 0));
      this.addCommand(new Command("anuluj", 3, 0));
   }

   public MessageBox(String title) {
      super(title, "", 200, 0);
      this.addCommand(new Command("ok", 4, 0));
      this.addCommand(new Command("anuluj", 3, 0));
   }
}
