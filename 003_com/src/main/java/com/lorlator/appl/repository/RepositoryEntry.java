/*
 * Immutable record of one repository row; the row processors build it with all nine fields passed
 * to the constructor. A static current-user value is shared by every caller in the process and
 * read by FolderRowCollector and ResourceItem. A static sentinel string is decoded once when the
 * class loads and is used to test folder names.
 */
package com.lorlator.appl.repository;

import java.io.Serializable;
import java.sql.Timestamp;

public final class RepositoryEntry implements Serializable {
   private static final long serialVersionUID = -3534505932070773224L;
   public final String entryId;
   public final String name;
   public final String location;
   public final EntryKind type;
   public final String ownerId;
   public final String contentPath;
   public final boolean archived;
   public final String sourceName;
   public final Timestamp lastModified;
   /**
    * Static, so one value is shared across all entries; it starts null.
    */
   private static String currentUser;
   private static final String sentinel;

   public RepositoryEntry(String entryId, String name, String location, EntryKind type, String ownerId, String contentPath, boolean archived, String sourceName, Timestamp lastModified) {
      this.entryId = entryId;
      this.name = name;
      this.location = location;
      this.type = type;
      this.ownerId = ownerId;
      this.contentPath = contentPath;
      this.archived = archived;
      this.sourceName = sourceName;
      this.lastModified = lastModified;
   }

   public final boolean isEligibleFolder() {
      // True only for the shared folder constant, compared by identity, when the name ends with
      // the sentinel. The name is read only when the kind matches, so a null name throws
      // NullPointerException only for folders.
      return EntryKind.folder == this.type && this.name.endsWith(sentinel);
   }

   public static void setCurrentUser(String user) {
      currentUser = user;
   }

   public static String getCurrentUser() {
      return currentUser;
   }

   // Reverses the per-character XOR applied to the stored marker text
   private static String decodeSentinel(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;
      do {
         int mask;
         // The mask repeats every seven characters, so character 7 uses the same mask as character
         // 0.
         switch (i % 7) {
            case 0:
               mask = 114;
               break;
            case 1:
               mask = 111;
               break;
            case 2:
               mask = 33;
               break;
            case 3:
               mask = 53;
               break;
            case 4:
               mask = 159;
               break;
            case 5:
               mask = 232;
               break;
            default:
               mask = 170;
               break;
         }
         chars[i] = (char) (chars[i] ^ (253 ^ mask));
         i++;
      } while (i < chars.length);
      // Interning returns the pooled String instance for this text.
      return new String(chars).intern();
   }

   static {
      // Leaves the current user null until setCurrentUser is called.
      setCurrentUser(null);
      sentinel = decodeSentinel("");
   }
}
