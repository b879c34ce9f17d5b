/*
 * Binds one contact to its row and to a chat screen that is created on first use. The constructor
 * hangs five blinking icons on the row, and setState picks which status icon lights and the row
 * colour. showMessage and showOwnMessage append text to the chat as rows, either with an icon on
 * each line or under a timed header, then select the last row. closeChat drops the chat screen, so
 * the next openChat or getChat builds a fresh one.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ContactItem extends Contact {
   /**
    * Shared by every contact: 0 wraps at twice the item width, 1 wraps at the item width minus the
    * icon width, and 2 keeps each message as one row.
    */
   public static byte displayMode = 0;
   private BlinkingImage awayBlink = null;
   private BlinkingImage inBlink = null;
   private BlinkingImage infoBlink = null;
   public boolean hasDescription = false;
   private GaduController controller = null;
   public MenuItem textItem = null;
   private BlinkingImage messageBlink = null;
   private BlinkingImage offlineBlink = null;
   private BlinkingImage onlineBlink = null;
   private BlinkingImage outBlink = null;
   private TextInput chatInput = null;
   private static char[] jaSuffix = new char[]{' ', 'j', 'a'};
   private static char[] spaceChars = new char[]{' '};

   public ContactItem(Contact contact, MenuItem textItem, GaduController controller) {
      super(contact);
      this.type = 1;
      this.controller = controller;
      this.textItem = textItem;
      // Links the row back to this contact, since OptionsMenu finds contacts through this data
      // field.
      this.textItem.data = this;
      Image icon = Icons.onlineIcon;
      // Status icons sit at x 2. The offline icon alone starts with timer 1004; the others start
      // at -3.
      this.onlineBlink = new BlinkingImage(icon, 2, -1, -3);
      this.textItem.addPart(this.onlineBlink);
      icon = Icons.offlineIcon;
      this.offlineBlink = new BlinkingImage(icon, 2, -1, 1004);
      this.textItem.addPart(this.offlineBlink);
      icon = Icons.awayIcon;
      this.awayBlink = new BlinkingImage(icon, 2, -1, -3);
      this.textItem.addPart(this.awayBlink);
      icon = Icons.messageIcon;
      this.messageBlink = new BlinkingImage(icon, -(icon.getWidth() + 2), -1, -3);
      this.textItem.addPart(this.messageBlink);
      icon = Icons.infoIcon;
      // Message and info icons use negative x offsets, one and two icon widths plus 2 apart. A
      // 10-pixel icon puts them at -12 and -24.
      this.infoBlink = new BlinkingImage(icon, -((icon.getWidth() + 2) * 2), -1, -3);
      this.textItem.addPart(this.infoBlink);
   }

   /**
    * Built once and titled with the contact name. Later calls reuse it until closeChat clears the
    * field.
    */
   private void ensureChat() {
      if (this.chatInput == null) {
         this.chatInput = new TextInput(ByteUtils.concatChars("rozmowa z ".toCharArray(), this.name), this, Settings.getEditorMode());
      }

   }

   public final MenuScreen openChat() {
      this.messageBlink.timer = -3;
      this.ensureChat();
      return this.chatInput;
   }

   public final void closeChat() {
      if (this.chatInput != null) {
         // The screen is closed and unregistered before the field is cleared, so a removed screen
         // is not handed out again.
         this.chatInput.close();
         MenuScreen.removeScreen(this.chatInput);
         this.chatInput = null;
      }

   }

   public final TextInput getChat() {
      this.ensureChat();
      return this.chatInput;
   }

   /**
    * The header row is the current time plus the header text in the given colour index, and it
    * carries the icon. The header and every line except the last are marked.
    */
   private static void addHeaderedParts(MenuScreen screen, BlinkingImage icon, Object[] lines, char[] header, int colorIndex) {
      MenuItem headerItem = new MenuItem(ByteUtils.concatChars(ContactListScreen.currentTime(), header), colorIndex);
      headerItem.addPart(icon);
      headerItem.marked = true;
      screen.addItem(headerItem);

      for(int i = 0; i < lines.length; ++i) {
         MenuItem line = new MenuItem((char[])lines[i]);
         if (i < lines.length - 1) {
            line.marked = true;
         }

         screen.addItem(line);
      }

   }

   private static void addParts(MenuScreen screen, BlinkingImage icon, Object[] lines) {
      for(int i = 0; i < lines.length; ++i) {
         MenuItem line = new MenuItem((char[])lines[i]);
         if (i < lines.length - 1) {
            line.marked = true;
         }

         line.addPart(icon);
         screen.addItem(line);
      }

   }

   public final void showMessage(char[] message) {
      this.ensureChat();
      // Only a chat that is not on screen sets the row's message icon timer to 1025.
      if (!this.chatInput.isCurrent()) {
         this.messageBlink.timer = 1025;
      }

      this.inBlink = new BlinkingImage(Icons.inIcon, 2, -1, 1008);
      Object[] lines = null;
      // This is the icon width plus 2 under style 0, else 0. Only mode 1 subtracts it from the
      // wrap width.
      int iconWidth = Settings.getMessageStyle() == 0 ? Icons.inIcon.getWidth() + 2 : 0;
      switch(displayMode) {
      case 0:
         lines = MenuItem.wrapLines(Fonts.textFont, message, this.chatInput.itemWidth * 2);
         break;
      case 1:
         lines = MenuItem.wrapLines(Fonts.textFont, message, this.chatInput.itemWidth - iconWidth);
         break;
      case 2:
         lines = new Object[]{message};
      }

      // Style 0 puts the icon on each line. Otherwise a timed header with the name comes
      // first, using colour index 1 for incoming and 2 for own messages.
      if (Settings.getMessageStyle() == 0) {
         addParts(this.chatInput, this.inBlink, lines);
      } else {
         addHeaderedParts(this.chatInput, this.inBlink, lines, ByteUtils.concatChars(spaceChars, this.name), 1);
      }

      this.chatInput.selectIndex(this.chatInput.itemCount() - 1);
   }

   public final void showOwnMessage(char[] message) {
      // The text is sent to this contact's uin first. Own text is never wrapped and goes in as one
      // line.
      GaduController.getSession().sendMessage(message, this.uin);
      this.outBlink = new BlinkingImage(Icons.outIcon, 2, -1, 1008);
      Object[] lines = new Object[]{message};
      if (Settings.getMessageStyle() == 0) {
         addParts(this.chatInput, this.outBlink, lines);
      } else {
         addHeaderedParts(this.chatInput, this.outBlink, lines, jaSuffix, 2);
      }

      GaduController.getMessageBox().setString("");
      this.chatInput.resume();
      this.chatInput.selectIndex(this.chatInput.itemCount() - 1);
   }

   public final void setState(int state, char[] description) {
      this.type = (byte)state;
      // States 4, 5, 21 and 22 keep a description (the old one if the argument is null) and set
      // the info timer to 1021. Any other state clears the description and sets the info timer to
      // 0.
      if (state != 21 && state != 4 && state != 22 && state != 5) {
         this.hasDescription = false;
         this.description = null;
         this.infoBlink.timer = 0;
      } else {
         this.hasDescription = true;
         if (description != null) {
            this.description = description;
         }

         this.infoBlink.timer = 1021;
      }

      // One status icon gets timer 1021 and the others get 0. States 1 and 21 light offline with
      // colour 6, 2 and 4 light online with 5, and 3, 5, 20 and 22 light away with 7.
      switch(state) {
      case 1:
      case 21:
         this.setIconStates(0, 1021, 0);
         this.textItem.setColorIndex(6);
         break;
      case 2:
      case 4:
         this.setIconStates(1021, 0, 0);
         this.textItem.setColorIndex(5);
         break;
      case 3:
      case 5:
      case 20:
      case 22:
         this.setIconStates(0, 0, 1021);
         this.textItem.setColorIndex(7);
      }

   }

   public final void setIconStates(int online, int offline, int away) {
      this.onlineBlink.timer = online;
      this.offlineBlink.timer = offline;
      this.awayBlink.timer = away;
   }

   public final void openMenu() {
      this.controller.showChatOptions(this, this.chatInput);
   }

   /**
    * Sets the display name and redraws the row.
    */
   public final void setName(char[] name) {
      this.name = name;
      if (this.textItem != null) {
         this.textItem.text = name;
         this.textItem.render();
      }

   }
}
