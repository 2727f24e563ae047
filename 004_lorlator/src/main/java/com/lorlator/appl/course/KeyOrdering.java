/*
 * Orders sortable courses by passing their sort keys to a wrapped raw comparator, so the key types
 * must suit that comparator.
 */
package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

import java.util.Comparator;

final class KeyOrdering extends Ordering<SortableCourse>
{
   final Comparator comparator;

   KeyOrdering(Comparator comparator)
   {
      super();
      this.comparator = comparator;
   }

   @Override
   public final int compare(SortableCourse left, SortableCourse right)
   {
      return comparator.compare(left.getSortKey(), right.getSortKey());
   }
}
