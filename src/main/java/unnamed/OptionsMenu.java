/*
 * Builds the options list in two modes. The main menu has status, description, exit,
 * contacts-submenu and statistics rows; the chat menu has backspace, end-chat and system-editor
 * rows. Both modes end with the rows of the online and recent vectors. rebuild regenerates the
 * whole item list from these fields, and setCurrentContact sometimes patches items directly
 * instead. onItemAction maps the chosen row to a controller or canvas call, and the contacts
 * submenu forwards its actions back here.
 */
package unnamed;

import telnetra.Telnetra;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class OptionsMenu extends MenuScreen implements CommandListener {
   private MenuItem addContactItem = null;
   private MenuItem editContactItem = null;
   private MenuItem backItem = null;
   private MenuItem backspaceItem = null;
   private ContactItem currentContact = null;
   private ContactItem chatContact = null;
   private MenuItem descriptionItem = null;
   private MenuItem endChatItem = null;
   private MenuItem exitItem = null;
   private GaduController controller = null;
   private boolean mainMenu = true;
   /**
    * These contacts are shown under the new-message row. addOnline skips a contact that is already
    * here or in recent.
    */
   private Vector online = null;
   private MenuItem deleteItem = null;
   private MenuItem saveItem = null;
   private MenuItem newMessageItem = null;
   private MenuItem chatLabel = null;
   private MenuItem statisticsItem = null;
   private MenuItem changeStatusItem = null;
   private MenuItem systemEditorItem = null;
   private MenuItem contactsItem = null;
   /**
    * Holds recent chat contacts, oldest first. With four entries, adding a fifth first closes and
    * removes the oldest, leaving four.
    */
   private Vector recent = null;
   private MenuScreen contactsScreen = null;

   public OptionsMenu(GaduController controller) {
      this.setMessage("opcje");
      this.controller = controller;
      // Every fixed row is created once and reused by rebuild, so onItemAction can compare rows by
      // identity.
      this.backItem = new MenuItem(Labels.back, 3);
      this.endChatItem = new MenuItem(Labels.endChat, 1);
      this.systemEditorItem = new MenuItem(Labels.systemEditor, 2);
      this.exitItem = new MenuItem(Labels.exitApp, 1);
      this.newMessageItem = new MenuItem(Labels.newMessage);
      this.chatLabel = new MenuItem("rozmowa z :");
      this.addContactItem = new MenuItem(Labels.addContact, 4);
      this.editContactItem = new MenuItem(Labels.editContact, 4);
      this.deleteItem = new MenuItem(Labels.deleteContact, 4);
      this.saveItem = new MenuItem(Labels.saveContacts, 4);
      this.backspaceItem = new MenuItem("backspace<-");
      this.descriptionItem = new MenuItem(Labels.description);
      this.changeStatusItem = new MenuItem(Labels.changeStatus, 2);
      this.statisticsItem = new MenuItem(Labels.statistics, 2);
      this.recent = new Vector();
      this.online = new Vector();
      this.commands = new Command[1];
      this.commands[0] = new Command("wybierz", Command.OK, 0);
      this.contactsItem = new MenuItem("kontakty >", 4);
      // submenu delegating its actions and commands to this list
      this.contactsScreen = new MenuScreen() {
         public final void onItemAction(MenuItem item) {
            // The submenu acts like the list itself. commandAction treats any command as picking
            // the selected row.
            OptionsMenu.this.onItemAction(item);
         }

         public final Command[] getCommands() {
            return OptionsMenu.this.getCommands();
         }

         public final void commandAction(Command command, Displayable displayable) {
            OptionsMenu.this.onItemAction(this.selectedItem);
         }
      };
      // The submenu keeps these fixed rows; rebuild only refills this screen's own items.
      this.contactsScreen.addItem(this.backItem);
      this.contactsScreen.addItem(this.editContactItem);
      this.contactsScreen.addItem(this.addContactItem);
      this.contactsScreen.addItem(this.deleteItem);
      this.contactsScreen.addItem(this.saveItem);
      this.rebuild();
   }

   public final void addOnline(ContactItem contact) {
      if (!this.online.contains(contact) && !this.recent.contains(contact)) {
         // The row is unhighlighted only while this menu is on screen.
         if (this.isCurrent()) {
            contact.textItem.setHighlighted(false);
         }

         this.online.addElement(contact);
         this.rebuild();
      }
   }

   public final void addRecent(ContactItem contact) {
      if (!this.recent.contains(contact)) {
         ContactItem oldest;
         // The oldest chat screen is closed before its contact leaves the vector.
         if (this.recent.size() > 3) {
            (oldest = (ContactItem)this.recent.elementAt(0)).closeChat();
            this.removeRecent(oldest);
         }

         if (this.isCurrent()) {
            contact.textItem.setHighlighted(false);
         }

         this.recent.addElement(contact);
         this.rebuild();
      }
   }

   private void rebuild() {
      // The order is fixed: back, change status, the mode rows, then the new-message block and the
      // recent-chat block. Each block gets its label only when its vector is non-empty. Only the
      // contacts row is added with the one-argument addItem.
      this.items.removeAllElements();
      this.addItem(this.backItem, false);
      this.addItem(this.changeStatusItem, false);
      if (this.mainMenu) {
         // The description label and its text row appear only for a current contact with a
         // non-empty description.
         if (this.currentContact != null && this.currentContact.description != null && this.currentContact.description.length != 0) {
            this.addItem(this.descriptionItem, false);
            this.addItem(new MenuItem(this.currentContact.description), false);
         }

         this.addItem(this.exitItem, false);
         this.addItem(this.contactsItem);
         this.addItem(this.statisticsItem, false);
      } else {
         this.addItem(this.backspaceItem, false);
         this.addItem(this.endChatItem, false);
         this.addItem(this.systemEditorItem, false);
      }

      if (this.online.size() > 0) {
         this.addItem(this.newMessageItem, false);

         for(int i = 0; i < this.online.size(); ++i) {
            this.addItem(((ContactItem)this.online.elementAt(i)).textItem, false);
         }
      }

      if (this.recent.size() > 0) {
         this.addItem(this.chatLabel, false);

         for(int i = 0; i < this.recent.size(); ++i) {
            this.addItem(((ContactItem)this.recent.elementAt(i)).textItem, false);
         }

      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command.getLabel().equals("wybierz")) {
         this.onItemAction(this.selectedItem);
      }

   }

   /**
    * Returns how many online contacts remain. The selection is reset to the first row after the
    * rebuild.
    */
   public final int removeOnline(ContactItem contact) {
      this.online.removeElement(contact);
      this.rebuild();
      this.selectIndex(0);
      return this.online.size();
   }

   public final void removeRecent(ContactItem contact) {
      this.recent.removeElement(contact);

      for(int i = 0; i < this.items.size(); ++i) {
         if (((MenuItem)this.items.elementAt(i)).data == contact) {
            this.items.removeElementAt(i);
         }
      }

      this.rebuild();
      this.selectIndex(0);
   }

   public final void onItemAction(MenuItem item) {
      // Contact rows are recognised by their data field, which ContactItem sets to itself, before
      // any identity check on the fixed rows.
      if (item.data != null && item.data instanceof ContactItem) {
         this.controller.selectItem((ContactItem)item.data);
      } else if (item == this.endChatItem) {
         this.controller.showScreen(this);
      } else if (item == this.backItem) {
         // In the main menu, back goes through the controller. In chat mode it reopens the current
         // chat, and it does nothing if no chat contact is set.
         if (this.mainMenu) {
            this.controller.showScreen(this);
         } else if (this.chatContact != null) {
            mainCanvas.setScreen(this.chatContact.openChat());
         }
      } else if (item == this.systemEditorItem) {
         GaduController.showMessageBox((CommandListener)this.chatContact.getChat());
      } else if (item == this.exitItem) {
         // Exit shuts the controller down and resets the settings store before telling the MIDlet
         // it is destroyed.
         this.controller.shutdown();
         Settings.resetStore();
         Telnetra.getMidlet().notifyDestroyed();
      } else if (item == this.contactsItem) {
         // The submenu always opens on its first row, the back row.
         this.contactsScreen.selectIndex(0, false);
         mainCanvas.setScreen(this.contactsScreen);
      } else if (item == this.addContactItem) {
         // This screen's commands are removed before the details view opens. Add passes null,
         // while edit passes the current contact.
         mainCanvas.removeScreenCommands(this);
         this.controller.openDetails(null);
      } else if (item == this.editContactItem) {
         mainCanvas.removeScreenCommands(this);
         this.controller.openDetails(this.currentContact);
      } else if (item == this.deleteItem) {
         this.controller.removeSelected();
         this.controller.showScreen(this);
      } else if (item == this.saveItem) {
         this.controller.saveContactList();
      } else if (item == this.backspaceItem) {
         if (this.chatContact != null) {
            // Deletes one character in the chat input and returns to it, so this row acts as a
            // backspace key.
            this.chatContact.getChat().deleteChar();
            mainCanvas.setScreen(this.chatContact.getChat());
         }
      } else if (item == this.changeStatusItem) {
         this.controller.showStatusMenu();
      } else if (item == this.statisticsItem) {
         this.controller.showStatistics();
      }

   }

   /**
    * Rebuilds only on the first switch into chat mode, then selects index 2, which is the
    * backspace row after back and change status.
    */
   public final void openChat(ContactItem contact) {
      if (this.mainMenu) {
         this.mainMenu = false;
         this.rebuild();
      }

      this.selectIndex(2, false);
      this.chatContact = contact;
   }

   public final void setCurrentContact(ContactItem contact) {
      this.currentContact = contact;
      // A full rebuild is needed when leaving chat mode, for a null contact, or for a contact with
      // a description that is not shown. Otherwise the description line is patched in
      // place.
      if (!this.mainMenu) {
         this.mainMenu = true;
         this.rebuild();
      } else if (this.currentContact == null) {
         this.rebuild();
      } else if (!this.items.contains(this.descriptionItem) && this.currentContact.hasDescription) {
         this.rebuild();
      } else {
         MenuItem descriptionLine;
         int index;
         // The row right after the label is replaced by one built from the new description. It is
         // sized, given the font and laid out here because it goes into the vector directly rather
         // than through addItem.
         if (this.items.contains(this.descriptionItem) && this.currentContact.hasDescription) {
            index = this.items.indexOf(this.descriptionItem) + 1;
            (descriptionLine = new MenuItem(this.currentContact.description)).setSize(this.itemWidth, this.itemHeight);
            descriptionLine.setFont(this.font);
            MenuItem.layoutParts(descriptionLine);
            this.items.setElementAt(descriptionLine, index);
         }

         // A contact without a description loses both the text line and its label. The text line
         // goes first, while its index is still known.
         if (this.items.contains(this.descriptionItem) && !this.currentContact.hasDescription) {
            index = this.items.indexOf(this.descriptionItem);
            this.items.removeElementAt(index + 1);
            this.items.removeElement(this.descriptionItem);
         }

      }
      // Every path ends with the first row, the back row, selected.
      selectIndex(0, false);
   }
}
