/*
 * Describes an entry as a folder or a file, each pairing a label with an ObjectType. The private
 * constructor runs only for the two shared constants, so callers compare kinds with ==.
 */
package com.lorlator.appl.repository;

import com.lorlator.objects.ObjectType;

import java.io.Serializable;

public class EntryKind implements Serializable {
   private static final long serialVersionUID = -4629489489685533781L;
   private final String label;
   private final ObjectType kind;
   public static final EntryKind folder = new EntryKind("", ObjectType.REPOSITORY_FOLDER);
   public static final EntryKind file;

   private EntryKind(String label, ObjectType kind) {
      this.label = label;
      this.kind = kind;
   }

   public String getLabel() {
      return this.label;
   }

   public ObjectType getKind() {
      return this.kind;
   }

   /**
    * Returns folder only when the label equals folder's label; any other value, null included,
    * maps to file.
    */
   public static EntryKind fromLabel(String label) {
      return folder.label.equals(label) ? folder : file;
   }

   @Override
   public String toString() {
      return this.label;
   }

   static {
      file = new EntryKind("", ObjectType.REPOSITORY_FILE);
   }
}
