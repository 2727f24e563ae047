/*
 * Orders DbStatistic records ascending by their value field, returning only -1, 0 or 1.
 */
package com.lorlator.tx.statistics;

import java.util.Comparator;

class ByValueComparator implements Comparator<com.lorlator.db.DbStatistic> {

   final DetailView owner;
   ByValueComparator(DetailView owner){
      this.owner = owner;
   }
   
   @Override
   public final int compare(com.lorlator.db.DbStatistic o1, com.lorlator.db.DbStatistic o2) {
      if( o1.value == o2.value ){
         return 0;
      }
      // For example, values 5 and 2 return 1 here, so 2 sorts before 5.
      if( o1.value > o2.value ){
         return 1;
      }
      return -1;
   }

}
