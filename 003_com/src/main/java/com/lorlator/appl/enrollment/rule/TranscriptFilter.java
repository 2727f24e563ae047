/*
 * Predicate used by TranscriptBuilder.buildAggregate that keeps a transcript node when its grade
 * id appears among the evaluated record's entry ids, reading that id list again for every node
 * tested.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.appl.transcript.EvaluatedRecord;
import com.lorlator.dao.enrollment2.TranscriptNode;

/**
 * Used to filter transcript nodes contained within an aggregate record.
 */
class TranscriptFilter implements Predicate<TranscriptNode> {

  final EvaluatedRecord transcript;
  final TranscriptBuilder owner;

  TranscriptFilter(TranscriptBuilder owner, EvaluatedRecord transcript) {
    this.owner = owner;
    this.transcript = transcript;
  }

  @Override
  public boolean apply(TranscriptNode node) {
    return transcript.getEntryIds().contains(node.getGrade().getId());
  }
}
