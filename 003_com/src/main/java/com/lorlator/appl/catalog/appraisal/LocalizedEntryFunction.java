/*
 * Turns map entries of catalog items and appraisal results into displayable labels. An
 * AppraisalResult is used directly as a LabelValue. Each entry with an item is wrapped in a
 * LocalizedEntry that shares this function's Formatter.
 */
package com.lorlator.appl.catalog.appraisal;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.ae.Formatter;
import com.lorlator.util.LabelValue;

import java.util.List;
import java.util.Map;

public class LocalizedEntryFunction
      implements
      com.google.common.base.Function<Map.Entry<CatalogItem, AppraisalResult>, LabelValue>
{
   private final Formatter localizer;

   public LocalizedEntryFunction(Formatter localizer)
   {
      this.localizer = localizer;
   }

   /**
    * A null key returns the result unwrapped, so it is shown without the item prefix.
    */
   @Override
   public LabelValue apply(Map.Entry<CatalogItem, AppraisalResult> entry)
   {
      CatalogItem key = entry.getKey();
      LabelValue result = entry.getValue();
      if (key == null) {
         return result;
      }
      return new LocalizedEntry(this, key, result);
   }

   /**
    * Iterables.transform is lazy, but ImmutableList.copyOf applies the function to every entry at
    * once, in the map's iteration order. ImmutableList rejects null elements, so an entry with a
    * null key and a null value makes this throw NullPointerException.
    */
   public static List<LabelValue> localizeAll(Formatter localizer,
         Map<CatalogItem, AppraisalResult> predictedItems)
   {
      return ImmutableList.copyOf(Iterables.transform(predictedItems
            .entrySet(), new LocalizedEntryFunction(localizer)));
   }

   /**
    * Static accessor that lets LocalizedEntry reach the private Formatter of the function that
    * created it.
    */
   static Formatter getLocalizer(LocalizedEntryFunction function)
   {
      return function.localizer;
   }
}
