package com.lorlator.tx.statistics;

/**
 * A record statistic that carries a descriptive label.
 */
public class LabeledStatistic extends RecordStatistic {

   private String label;
   final SingleRecordAPIStatistic statistic;
   public LabeledStatistic(SingleRecordAPIStatistic statistic, String guid, String label, long counter) {
      super(statistic, guid, counter);
      this.statistic = statistic;
      this.label = label;
   }

   /** Gets the descriptive label. */
   public String getLabel() {
      return label;
   }
   
   /** Changes the label. */
   public void setLabel(final String label){
      this.label = label;
   }
   
}
