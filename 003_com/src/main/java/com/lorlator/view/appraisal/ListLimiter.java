/*
 * Cuts a list down to its first 20 elements as a subList view; shorter lists are returned whole.
 */
package com.lorlator.view.appraisal;

import com.lorlator.ac.ListTransformer;

import java.util.List;

class ListLimiter implements ListTransformer {
  final AppraisalListing owner;

  ListLimiter(AppraisalListing ref) {
    this.owner = ref;
  }

  @Override
  public final <E> List<E> transform(List<E> in) {
    return in.subList(0, Math.min(20, in.size()));
  }
}
