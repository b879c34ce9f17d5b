package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Static access to the fields of Settings. Setters change memory only; nothing reaches the store
 * until resetStore.
 */
public final class Settings2 {
   private static RecordStore store;
   private static Settings settings;

   static {
      // Always true at class init, so this runs once.
      if (settings == null) {
         settings = new Settings();

         try {
            store = RecordStore.openRecordStore("config", true);
            // Exactly one record is loaded as record id 1. With none, an empty record is added so
            // id 1 exists next time. With more, nothing is loaded and the defaults stay.
            if (store.getNumRecords() == 1) {
               Settings.deserialize(store.getRecord(1));
            } else if (store.getNumRecords() == 0) {
               store.addRecord((byte[])null, 0, 0);
            } else {
               System.out.println((new StringBuffer("RECORD ERROR! ")).append(store.getNumRecords()).toString());
            }

            store.closeRecordStore();
         } catch (Exception e) {
            // Any store failure leaves the in-memory defaults.
            Exception cause = e;
            e.printStackTrace();
         }
      }

   }

   public static final Contact[] getContacts() {
      return Settings.contacts;
   }

   public static final int setContacts(Contact[] contacts) {
      Settings.contacts = contacts;
      // Always returns 0.
      return 0;
   }

   public static final String getLogin() {
      // Login and server address share one field.
      return Settings.serverAddress;
   }

   public static final void setLogin(String login) {
      Settings.serverAddress = login;
   }

   public static final int getTextEncoding() {
      return Settings.textEncoding;
   }

   public static final void setTextEncoding(int textEncoding) {
      Settings.textEncoding = textEncoding;
   }

   public static final String getPassword() {
      return Settings.password;
   }

   public static final void setPassword(String password) {
      Settings.password = password;
   }

   public static final int getUserNumber() {
      return Settings.userNumber;
   }

   public static final void setUserNumber(int userNumber) {
      Settings.userNumber = userNumber;
   }

   public static final String getRegisterUrl() {
      return Settings.registerUrl;
   }

   public static final void setRegisterUrl(String registerUrl) {
      Settings.registerUrl = registerUrl;
   }

   public static final int getLastSeq() {
      return Settings.lastSeq;
   }

   public static final void setLastSeq(int lastSeq) {
      Settings.lastSeq = lastSeq;
   }

   public static final int getVersion() {
      return Settings.version;
   }

   public static final void setVersion(int version) {
      Settings.version = version;
   }

   public static final int getLogLevel() {
      return Settings.logLevel;
   }

   public static final void setLogLevel(int logLevel) {
      Settings.logLevel = logLevel;
   }

   public static final int getFontSize() {
      return Settings.fontSize;
   }

   public static final void setFontSize(byte fontSize) {
      Settings.fontSize = fontSize;
   }

   public static final byte getWrapMode() {
      return Settings.wrapMode;
   }

   public static final void setWrapMode(byte wrapMode) {
      Settings.wrapMode = wrapMode;
   }

   public static final byte getStatusMode() {
      return Settings.statusMode;
   }

   public static final void setStatusMode(byte statusMode) {
      Settings.statusMode = statusMode;
   }

   /**
    * Replaces the whole store with one record holding the current settings, so the next start
    * loads exactly that. Close errors are ignored because init already closed the store.
    */
   public static final void resetStore() {
      try {
         store.closeRecordStore();
      } catch (Exception e) {
      }

      try {
         RecordStore.deleteRecordStore("config");
      } catch (Exception e) {
         Exception cause = e;
         e.printStackTrace();
      }

      try {
         store = RecordStore.openRecordStore("config", true);
         byte[] data = Settings.serialize();
         // A failure from here on is printed. A store left with no record gets an empty one on the
         // next start, which keeps the defaults.
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static final byte getFlags() {
      return Settings.flags;
   }

   public static final void setFlags(byte flags) {
      Settings.flags = flags;
   }

   public static final byte getClockOffset() {
      // Used as whole hours in the clock's time zone id.
      return Settings.clockOffset;
   }

   public static final void setClockOffset(byte clockOffset) {
      Settings.clockOffset = clockOffset;
   }

   public static final int getTotalSent() {
      return Settings.totalSent;
   }

   public static final void setTotalSent(int totalSent) {
      Settings.totalSent = totalSent;
   }

   public static final int getTotalReceived() {
      return Settings.totalReceived;
   }

   public static final void setTotalReceived(int totalReceived) {
      Settings.totalReceived = totalReceived;
   }

   public static final int getMaxHistory() {
      return Settings.maxHistory;
   }

   public static final void setMaxHistory(int maxHistory) {
      Settings.maxHistory = maxHistory;
   }
}
