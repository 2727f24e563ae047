/*
 * Label that combines a catalog item with another label. It shows the item's description and
 * learning id, formatted as a choice by the creating function's Formatter, then a space, then the
 * wrapped label's text.
 */
package com.lorlator.appl.catalog.appraisal;

import com.lorlator.util.ChoiceItem;
import com.lorlator.util.LabelValue;

import java.util.Locale;

class LocalizedEntry implements LabelValue

{

   final CatalogItem         item;

   final LabelValue text;

   final LocalizedEntryFunction parent;

   LocalizedEntry(LocalizedEntryFunction parent, CatalogItem item,
         LabelValue result)

   {

      this.parent = parent;

      this.item = item;

      text = result;

   }

   /**
    * Only the wrapped label receives the locale. The choice part is formatted by the parent's
    * Formatter, which takes no locale argument here.
    */
   @Override
   public String localize(Locale locale)
   {
      ChoiceItem choice = new ChoiceItem(item.getDescription(), item
            .getLearningId());
      String localizedChoice = LocalizedEntryFunction.getLocalizer(parent)
            .format(choice);
      return localizedChoice + " " + text.localize(locale);
   }

}
