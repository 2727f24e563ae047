/*
 * A translation with no entries or locales that carries the LocalizedException it was made from.
 * Translation.create builds these.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.appl.LocalizedException;
import com.lorlator.util.TitleAndId;

public final class SourceTranslation extends Translation {
   
   private final LocalizedException source;

   public SourceTranslation(LanguageCatalog<?, ?> catalog, TitleAndId descriptor, LocalizedException source) {
      super(catalog, descriptor, null, null, null);
      this.source = source;
   }
   
   public LocalizedException getSource() {
      return source;
   }

}
