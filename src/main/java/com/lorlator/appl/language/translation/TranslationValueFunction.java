package com.lorlator.appl.language.translation;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

/**
 * Gives the translated text of an entry (source text, translated text) of a translation; a
 * translation without a target locale gives the source text.
 */
final class TranslationValueFunction implements Function<Pair<String, String>, String> {

   private final Translation translation;

   TranslationValueFunction(Translation translation) {
      this.translation = translation;
   }

   @Override
   public String apply(Pair<String, String> entry) {
      if (entry == null) {
         return null;
      }
      return translation.getTargetLocale() == null ? entry.getFirst() : entry.getSecond();
   }
}
