/*
 * A plain rule built from a key descriptor and two mode flags. It answers the name, blankness,
 * multi-line and length questions asked of any Rule.
 */
package com.lorlator.appl.language.translation;

import com.google.common.base.Optional;
import com.lorlator.dao.binders.EntryKey;

public class TextRule implements Rule {

   private final EntryKey limits;
   private final String name;
   private final Guard blankness;
   private final LineMode lineMode;
   
   public TextRule(EntryKey keys, String name, Guard blankness, LineMode lineMode) {
      this.limits = keys;
      this.name = name;
      this.blankness = blankness;
      this.lineMode = lineMode;
   }
   
   @Override
   public String getName() {
      return name;
   }

   @Override
   public boolean requiresNotBlank() {
      return blankness == Guard.NOT_BLANKS;
   }

   @Override
   public boolean isMultiline() {
      return lineMode == LineMode.MULTIPLE_LINES;
   }

   @Override
   public int getMaxLength() {
      // Uses the key's own maximum length when it is not null, and otherwise a default of 2000.
      return Optional.fromNullable(limits.getMaxLength()).or(1000 * 2);
   }
   
}
