package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.dao.enrollment2.TranscriptNode;

/**
 * Keeps the nodes that are not inactive for the context.
 */
class ExcludeFilter implements Predicate<TranscriptNode> {

  final CompositeRule owner;

  ExcludeFilter(CompositeRule owner) {
    this.owner = owner;
  }

  @Override
  public boolean apply(TranscriptNode node) {
    // Unlike SubmoduleFilter, this drops inactive nodes at every level.
    return !node.isInactiveFor(owner.context);
  }
}
