/*
 * Guava predicate that keeps catalog items whose creator passes AppraisalRules.hasAccess for the
 * stored user level, checked through the given AccessChecker.
 */
package com.lorlator.appl.catalog.appraisal;

import com.google.common.base.Predicate;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.user.User;

class LearnerMatchFilter implements Predicate<CatalogItem>
{

   final BookingSource     owner;
   final User           level;
   final AccessChecker accessChecker;

   LearnerMatchFilter(BookingSource owner, User level,
         AccessChecker accessChecker)
   {
      this.owner = owner;
      this.level = level;
      this.accessChecker = accessChecker;
   }

   /**
    * Only the item's creator is tested; owner is not read here.
    */
   @Override
   public boolean apply(CatalogItem item)
   {
      return AppraisalRules.hasAccess(level, item
            .getCreator(), accessChecker);
   }

}
