/*
 * Holds the fixed menu labels as char arrays, which OptionsMenu hands straight to MenuItem as row
 * text. All fields are set when the class is first loaded, three of them in the static block.
 */
package unnamed;

public final class Labels {
   /**
    * Assigned exactly once in the static block below, as a final field requires.
    */
   public static final char[] saveContacts;
   public static final char[] aboutJadugadu = new char[]{'o', ' ', 'j', 'a', 'd', 'u', 'g', 'a', 'd', 'u', '.', '.'};
   public static final char[] addContact = new char[]{'d', 'o', 'd', 'a', 'j', ' ', 'k', 'o', 'n', 't', 'a', 'k', 't'};
   public static final char[] editContact = new char[]{'e', 'd', 'y', 't', 'u', 'j', ' ', 'k', 'o', 'n', 't', 'a', 'k', 't'};
   public static final char[] back = new char[]{'p', 'o', 'w', 'r', 'o', 't'};
   /**
    * The trailing '>' matches the marker on the contacts submenu row in OptionsMenu.
    */
   public static final char[] changeStatus = new char[]{'z', 'm', 'i', 'e', 'ń', ' ', 's', 't', 'a', 't', 'u', 's', '/', 'o', 'p', 'i', 's', ' ', '>'};
   public static final char[] exitApp = new char[]{'w', 'y', 'j', 'ś', 'c', 'i', 'e', ' ', 'z', ' ', 'j', 'a', 'd', 'u', 'g', 'a', 'd', 'u', '_', 'm', 'e'};
   public static final char[] deleteContact = new char[]{'u', 's', 'u', 'ń', ' ', 'k', 'o', 'n', 't', 'a', 'k', 't'};
   public static final char[] description = new char[]{'o', 'p', 'i', 's', ':'};
   public static final char[] endChat = new char[]{'z', 'a', 'k', 'o', 'ń', 'c', 'z', ' ', 'r', 'o', 'z', 'm', 'o', 'w', 'ę'};
   public static final char[] exit = new char[]{'w', 'y', 'j', 'ś', 'c', 'i', 'e'};
   public static final char[] newMessage = new char[]{'n', 'o', 'w', 'a', ' ', 'w', 'i', 'a', 'd', 'o', 'm', 'o', 'ś', 'ć', ':'};
   public static final char[] statistics;
   public static final char[] systemEditor;

   static {
      saveContacts = new char[]{'z', 'a', 'p', 'i', 's', 'z', ' ', 'l', 'i', 's', 't', 'ę', ' ', 'k', 'o', 'n', 't', 'a', 't', 'k', 'ó', 'w'};
      statistics = new char[]{'s', 't', 'a', 't', 'y', 's', 't', 'y', 'k', 'i'};
      systemEditor = new char[]{'e', 'd', 'y', 't', 'o', 'r', ' ', 's', 'y', 's', 't', 'e', 'm', 'o', 'w', 'y'};
   }
}
