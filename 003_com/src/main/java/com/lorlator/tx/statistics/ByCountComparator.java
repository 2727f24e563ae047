/*
 * Orders DbStatistic records ascending by their count field, returning only -1, 0 or 1.
 */
package com.lorlator.tx.statistics;

import java.util.Comparator;

class ByCountComparator implements Comparator<com.lorlator.db.DbStatistic> {

   final TotalView owner;
   ByCountComparator(TotalView owner){
      this.owner = owner;
   }
   
   @Override
   public final int compare(com.lorlator.db.DbStatistic o1, com.lorlator.db.DbStatistic o2) {
      // Equal counts give 0, so a stable sort such as Collections.sort keeps their input order.
      if( o1.count == o2.count ){
         return 0;
      }
      if( o1.count > o2.count ){
         return 1;
      }
      return -1;
   }

}
