/*
 * Value object for one listed resource: title, path, version, owner name, label, modification time
 * and URL, all fixed at construction. equals and hashCode cover the same seven fields, so equal
 * items hash alike and can serve as set members or map keys. hashCode also reads the current user
 * from RepositoryEntry and, when one is set, passes this class's own decoded sentinel to
 * ViewContext.trace.
 */
package com.lorlator.appl.repository;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class ResourceItem {
   private final String title;
   private final String path;
   private final int version;
   private final String ownerName;
   private final String label;
   private final Timestamp modifiedTime;
   private final String url;
   /**
    * Decoded once when the class loads, using a mask table separate from the one in
    * RepositoryEntry.
    */
   private static final String sentinel = decodeSentinel("");

   public ResourceItem(String title, String path, int version, String ownerName, String label, Timestamp modifiedTime, String url) {
      this.title = title;
      this.path = path;
      this.version = version;
      this.ownerName = ownerName;
      this.label = label;
      this.modifiedTime = modifiedTime;
      this.url = url;
   }

   // Reverses the per-character XOR applied to the stored marker text
   private static String decodeSentinel(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;
      do {
         int mask;
         // Same seven-step mask cycle as RepositoryEntry, but with different mask and key values.
         switch (i % 7) {
            case 0:
               mask = 54;
               break;
            case 1:
               mask = 119;
               break;
            case 2:
               mask = 27;
               break;
            case 3:
               mask = 26;
               break;
            case 4:
               mask = 203;
               break;
            case 5:
               mask = 220;
               break;
            default:
               mask = 128;
               break;
         }
         chars[i] = (char) (chars[i] ^ (78 ^ mask));
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }

   public String getTitle() {
      return this.title;
   }

   public String getPath() {
      return this.path;
   }

   public int getVersion() {
      return this.version;
   }

   public String getLabel() {
      return this.label;
   }

   public String getOwnerName() {
      return this.ownerName;
   }

   public Timestamp getModifiedTime() {
      return this.modifiedTime;
   }

   public String getUrl() {
      return this.url;
   }

   @Override
   public int hashCode() {
      int prime = 31;
      int result = 1;
      String currentUser = RepositoryEntry.getCurrentUser();
      // Fields are folded in a fixed order: label, modifiedTime, ownerName, title, path, version,
      // url, with each null adding 0, so changing the order changes every hash. For example, an
      // item with all fields null and version 0 gives 31, 961, 29791, 923521, 28629151 and
      // 887503681, and then 31 times that wraps in int arithmetic to 1742810335.
      int hash = prime * result + (this.label == null ? 0 : this.label.hashCode());
      hash = prime * hash + (this.modifiedTime == null ? 0 : this.modifiedTime.hashCode());
      hash = prime * hash + (this.ownerName == null ? 0 : this.ownerName.hashCode());
      hash = prime * hash + (this.title == null ? 0 : this.title.hashCode());
      hash = prime * hash + (this.path == null ? 0 : this.path.hashCode());
      hash = prime * hash + this.version;
      hash = prime * hash + (this.url == null ? 0 : this.url.hashCode());
      // The trace call does not change the returned value; it happens only while a current user is
      // set.
      if (currentUser != null) {
         ViewContext.trace(sentinel);
      }

      return hash;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (this.getClass() != other.getClass()) {
         return false;
      } else {
         ResourceItem item = (ResourceItem)other;
         // Each object field is compared null-safely: two nulls match, and a null never matches a
         // non-null value.
         if (this.label == null) {
            if (item.label != null) {
               return false;
            }
         } else if (!this.label.equals(item.label)) {
            return false;
         }

         if (this.modifiedTime == null) {
            if (item.modifiedTime != null) {
               return false;
            }
         } else if (!this.modifiedTime.equals(item.modifiedTime)) {
            return false;
         }

         if (this.ownerName == null) {
            if (item.ownerName != null) {
               return false;
            }
         } else if (!this.ownerName.equals(item.ownerName)) {
            return false;
         }

         if (this.title == null) {
            if (item.title != null) {
               return false;
            }
         } else if (!this.title.equals(item.title)) {
            return false;
         }

         if (this.path == null) {
            if (item.path != null) {
               return false;
            }
         } else if (!this.path.equals(item.path)) {
            return false;
         }

         if (this.version != item.version) {
            return false;
         } else {
            if (this.url == null) {
               if (item.url != null) {
                  return false;
               }
            } else if (!this.url.equals(item.url)) {
               return false;
            }

            return true;
         }
      }
   }
}
