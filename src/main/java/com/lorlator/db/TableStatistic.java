package com.lorlator.db;

/**
 * One row of the database statistics: the name it is kept under, its value and its share in percent.
 */
public class TableStatistic {

   /**
    * The fields are final and set once, so an instance does not change after construction.
    */
   public final String name;
   public final long value;
   /**
    * Taken as given; nothing here checks it against value or keeps it within 0 to 100.
    */
   public final double percent;

   public TableStatistic(String name, long value, double percent) {
      this.name = name;
      this.value = value;
      this.percent = percent;
   }
}
