package com.lorlator.appl.enrollment2;

import com.google.common.base.Function;

/**
 * The priority of a restriction: its limit, so that restrictions order by how many they let in.
 */
final class PriorityFunction implements Function<Restriction, Integer> {

   @Override
   public Integer apply(Restriction restriction) {
      // The limit is boxed as is, with no tie-break, so restrictions with equal limits compare
      // equal.
      return restriction.getLimit();
   }
}
