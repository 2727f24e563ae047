/*
 * Guava function that maps each catalog item to its learning id string.
 */
package com.lorlator.appl.catalog.appraisal;

import com.google.common.base.Function;

class LearningIdFunction implements Function<CatalogItem, String>
{

   final AppraisalRules parent;

   LearningIdFunction(AppraisalRules parent)
   {
      this.parent = parent;
   }

   @Override
   public String apply(CatalogItem item)
   {
      return item.getLearningId();
   }
}
