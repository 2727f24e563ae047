package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.TranscriptNode;

/**
 * Keeps every node for a submodule, otherwise only the nodes
 * that are not inactive for the context.
 */
class SubmoduleFilter implements Predicate<TranscriptNode> {

  final SingleRule owner;

  SubmoduleFilter(SingleRule owner) {
    this.owner = owner;
  }

  @Override
  public boolean apply(TranscriptNode node) {
    // Submodule rules keep inactive nodes so that each one can still produce a failed record;
    // other levels drop them.
    return owner.level == Department.SUBMODULE || !node.isInactiveFor(owner.context);
  }
}
