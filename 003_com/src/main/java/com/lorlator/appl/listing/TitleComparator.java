/*
 * Orders catalog rows by their formatted title and id, taking both the format and the locale for
 * collation from the owning column's view context.
 */
package com.lorlator.appl.listing;

import com.lorlator.format.TitleAndIdFormat;

import java.text.Collator;
import java.util.Comparator;

class TitleComparator implements Comparator<CatalogRow>
{

   TitleComparator( final ModuleDetailColumn column )
   {
      this.owner = column;
   }

   @Override
   public final int compare( CatalogRow lhs, CatalogRow rhs )
   {
      int cmp;
      final TitleAndIdFormat format = owner.context.getTitleAndIdFormat();
      String lhsKey = format.format( lhs.catalog.getTitleAndId() );
      String rhsKey = format.format( rhs.catalog.getTitleAndId() );
      // A Collator follows the locale's rules, so accents and case sort as that locale expects
      // rather than by raw char code; a new instance is fetched on every comparison.
      cmp = Collator.getInstance( owner.context.getLocale() ).compare( lhsKey, rhsKey );

      return cmp;
   }

   private final ModuleDetailColumn owner;
}
