package com.lorlator.tx.statistics;

/**
 * A statistic counted for one record: what is counted, the guid of the record and the count.
 */
public class RecordStatistic {

   private final SingleRecordAPIStatistic statistic;
   private final String guid;
   private final long counter;

   /**
    * Keeps the three values as given; none is checked, so the guid may be null.
    */
   public RecordStatistic(SingleRecordAPIStatistic statistic, String guid, long counter) {
      this.statistic = statistic;
      this.guid = guid;
      this.counter = counter;
   }
}
