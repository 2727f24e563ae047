/*
 * A serializable record of one object's translation. It holds the catalog kind, the object's title
 * and id, an ordered map from key to a pair of strings, and the source and target locales. Entries
 * are copied into an ImmutableMap, which keeps the insertion order of the LinkedHashMap.
 * LOCALE_PAIR and getLocalePair identify a translation by object id plus target locale, and create
 * builds a SourceTranslation around an exception.
 */
package com.lorlator.appl.language.translation;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.LocalizedException;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.util.TitleAndId;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Translation implements Serializable {

   private static final long serialVersionUID = -9114677704714901847L;

   private final LanguageCatalog<?, ?> catalog;
   private final TitleAndId descriptor;
   private final Map<String, Pair<String, String>> entries;
   private final Locale locale;
   private final Locale targetLocale;

   /**
    * Turns a translation into its id and target-locale pair, so that collections can be grouped or
    * compared by that pair.
    */
   public static Function<Translation, Pair<String, Locale>> LOCALE_PAIR = new Function<Translation, Pair<String, Locale>>() {

      @Override
      public Pair<String, Locale> apply(Translation translation) {
         return translation.getLocalePair();
      }
   };

   public Translation(LanguageCatalog<?, ?> catalog, TitleAndId descriptor, LinkedHashMap<String, Pair<String, String>> entries, Locale locale, Locale targetLocale) {
      this.catalog = catalog;
      this.descriptor = descriptor;
      // ImmutableMap.copyOf keeps insertion order but throws NullPointerException on a null key or
      // value. A null map stays null.
      this.entries = entries == null ? null : ImmutableMap.copyOf(entries);
      this.locale = locale;
      this.targetLocale = targetLocale;
   }

   public Map<String, Pair<String, String>> getEntries() {
      return entries;
   }

   public Locale getLocale() {
      return locale;
   }

   public Locale getTargetLocale() {
      return targetLocale;
   }

   public LanguageCatalog<?, ?> getCatalog() {
      return catalog;
   }
   
   /**
    * Falls back to UNKNOWN when no catalog is set, so a missing catalog never causes a
    * NullPointerException here.
    */
   public ObjectType getStatus() {
      return catalog == null ? ObjectType.UNKNOWN
            : catalog.getCategory();
   }

   public TitleAndId getDescriptor() {
      return descriptor;
   }

   public Pair<String, Locale> getLocalePair() {
      // The descriptor must not be null, or reading its id throws.
      return Pair.of(descriptor.id, targetLocale);
   }
   
   public Map<String, String> getTranslatedValues() {
      // Returns a live view that applies the function on each read. The entries must not be null
      // here, or the view cannot be built.
      return Maps.transformValues(entries, new TranslationValueFunction(this));
   }

   public static Translation create(LanguageCatalog<?, ?> catalog, TitleAndId descriptor, LocalizedException source) {
      return new SourceTranslation(catalog, descriptor, source);
   }
}
