/*
 * Predicate that accepts a transcript node only when its grade's completion status is DEACTIVATED;
 * TranscriptBuilder uses it to keep just those nodes when no record resolves.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.enrollment2.TranscriptNode;

class DeactivatedFilter implements Predicate<TranscriptNode> {

  final TranscriptBuilder owner;

  DeactivatedFilter(TranscriptBuilder owner) {
    this.owner = owner;
  }

  @Override
  public boolean apply(TranscriptNode node) {
    Transcript transcript = node.getGrade();
    return transcript.getCompletionStatus() == CourseStatus.DEACTIVATED;
  }
}
