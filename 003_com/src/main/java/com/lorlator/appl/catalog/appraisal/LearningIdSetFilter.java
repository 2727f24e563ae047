/*
 * Guava predicate that keeps catalog items whose title is in the given set. It matches on
 * getTitle(), not on the learning id, using the set's own contains.
 */
package com.lorlator.appl.catalog.appraisal;

import com.google.common.base.Predicate;

import java.util.Set;

class LearningIdSetFilter implements Predicate<CatalogItem>
{

   final Set       ids;
   final CatalogContext parent;

   LearningIdSetFilter(CatalogContext parent, Set ids)
   {
      this.parent = parent;
      this.ids = ids;
   }

   @Override
   public boolean apply(CatalogItem i)
   {
      return ids.contains(i.getTitle());
   }

}
