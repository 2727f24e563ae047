/*
 * Guava predicate that holds for a course key when the owning AllocationCalculator has no cached
 * schedule context for it, delegating to isUncached.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.training.instructor.CourseKey;

class UncachedPredicate implements Predicate<CourseKey> {
   final AllocationCalculator owner;

   UncachedPredicate(AllocationCalculator owner) {
      this.owner = owner;
   }

   @Override
   public boolean apply(CourseKey key) {
      return this.owner.isUncached(key);
   }
}
