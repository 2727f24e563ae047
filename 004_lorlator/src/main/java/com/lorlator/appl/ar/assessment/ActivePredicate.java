/*
 * Guava predicate that accepts a TestContent exactly when its isEnabled returns true, for
 * filtering collections of test contents.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.base.Predicate;
import com.lorlator.dao.content.TestContent;

class ActivePredicate implements Predicate<TestContent> {
   final Assessment owner;

   ActivePredicate(Assessment assessment) {
      this.owner = assessment;
   }

   @Override
   public boolean apply(TestContent content) {
      return content.isEnabled();
   }
}
