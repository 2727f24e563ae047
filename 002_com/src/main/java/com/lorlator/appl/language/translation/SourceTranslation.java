package com.lorlator.appl.language.translation;

import com.lorlator.appl.LocalizedException;
import com.lorlator.util.TitleArgs;

public final class SourceTranslation extends Translation {
   
   private final LocalizedException source;

   public SourceTranslation(LanguageCatalog<?, ?> catalog, TitleArgs descriptor, LocalizedException source) {
      super(catalog, descriptor, null, null, null);
      this.source = source;
   }
   
   public LocalizedException getSource() {
      return source;
   }

}
