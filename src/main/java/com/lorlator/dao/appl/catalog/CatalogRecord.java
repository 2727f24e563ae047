package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.allocation.HasInterval;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;

/**
 * One catalog booking row: how many places it takes and the period it takes them for.
 */
public class CatalogRecord implements HasInterval<Timestamp> {

   private final int count;
   /**
    * getPeriod and getRange return this same range, so a booking is indexed by exactly the period
    * its places are taken for.
    */
   private final DateRange<Timestamp> period;

   public CatalogRecord(int count, DateRange<Timestamp> period) {
      this.count = count;
      this.period = period;
   }

   public int getCount() {
      return count;
   }

   public DateRange<Timestamp> getPeriod() {
      return period;
   }

   /** The period of the booking, as the range index groups bookings by. */
   @Override
   public DateRange<Timestamp> getRange() {
      return period;
   }
}
