/*
 * Orders UserStatRow values ascending by the count that UserStatRow.countOf returns; comparing
 * boxed Integers gives 0 for equal counts and cannot overflow.
 */
package com.lorlator.tx.statistics;

import java.util.Comparator;

class HitCountComparator implements Comparator<UserStatRow>
    {
    final DetailColumn column;

    HitCountComparator(DetailColumn column)
      {
      this.column = column;
      }
     
    @Override
    public final int compare(UserStatRow a, UserStatRow b)
      {
      return Integer.valueOf(UserStatRow.countOf(a)).compareTo(Integer.valueOf(UserStatRow.countOf(b)));
      }
    }
