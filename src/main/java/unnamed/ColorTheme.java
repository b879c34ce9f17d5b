/*
 * Overwrites the shared static palette in Colors with fixed values, but only when the display
 * reports colour support. On other displays the values already in Colors stay as they are, and the
 * colors argument is not read.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class ColorTheme {
   public static final void applyColorTheme(Display display, Colors colors) {
      if (display.isColor()) {
         Colors.borderColor = 0;
         Colors.textColor = 1118481;
         Colors.highlightColors[0] = 14737632;
         Colors.highlightColors[1] = 16757683;
         Colors.highlightColors[2] = 11791795;
         Colors.highlightColors[3] = 11777023;
         Colors.highlightColors[4] = 14924731;
         Colors.highlightColors[5] = 13882367;
         Colors.highlightColors[6] = 14935011;
         Colors.highlightColors[7] = 13882350;
         Colors.cursorColor = 16777215;
         Colors.selectionColor = 8947848;
         Colors.backgroundColor = 15856113;
      }

   }
}
