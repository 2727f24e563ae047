/*
 * Guava predicate that keeps scheduled items whose kind is the configured ContentKind or, with
 * polarity false, items whose kind differs from it.
 */
package com.lorlator.appl.calendar;

import com.google.common.base.Predicate;

public class TypeFilter implements Predicate<ScheduledItem>
{
   public TypeFilter( ContentKind ckind, boolean polarity )
   {
      type = ckind;
      matchEqual = polarity;
   }

   @Override
   public boolean apply( ScheduledItem item )
   {
      // Kinds are compared by reference; a null configured kind matches items of null type when
      // polarity is true.
      return matchEqual ? (item.getType() == type) : (item.getType() != type);
   }

   private final ContentKind type;
   private boolean matchEqual;
}
