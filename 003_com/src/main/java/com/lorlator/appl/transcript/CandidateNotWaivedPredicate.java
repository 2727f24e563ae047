/*
 * Guava predicate used by TranscriptResolver2.pickBest that drops a candidate whose first
 * assignment has a waivable status, unless the record itself is waived.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;

class CandidateNotWaivedPredicate implements Predicate<EvaluatedRecord> {
   final TranscriptResolver2 resolver;

   CandidateNotWaivedPredicate( TranscriptResolver2 resolver) {
      this.resolver = resolver;
   }

   @Override
   public boolean apply( EvaluatedRecord record) {
      // Requires at least one assignment.
      return !CourseStatus.waivableStatuses().contains( record.getAssignments().get( 0 ).getStatus() ) || record.isWaived();
   }
}
