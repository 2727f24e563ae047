package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.List;

/**
 * Filter applied to collect the transcript nodes that were
 * contained within an evaluated transcript record.
 */
class ContainedInFilter implements Predicate<TranscriptNode> {

  final List allowedKeys;
  final TranscriptBuilder owner;

  ContainedInFilter(TranscriptBuilder owner, List titles) {
    this.owner = owner;
    allowedKeys = titles;
  }

  @Override
  public boolean apply(TranscriptNode node) {
    // The match is on grade ID, compared with equals against the record's entry IDs.
    return allowedKeys.contains(node.getGrade().getId());
  }
}
