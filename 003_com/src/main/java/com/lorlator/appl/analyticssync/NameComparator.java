/*
 * Orders attribute summaries by the natural String order of their values; a null first value
 * throws NullPointerException and a non-String value throws ClassCastException.
 */
package com.lorlator.appl.analyticssync;

import com.lorlator.appl.enrollment3.AttributeSummary;

import java.io.Serializable;
import java.util.Comparator;

final class NameComparator implements Comparator<AttributeSummary<? extends Serializable>> {
   NameComparator() {
   }

   @Override
   public int compare(AttributeSummary<? extends Serializable> first, AttributeSummary<? extends Serializable> second) {
      return ((String)first.getValue()).compareTo((String)second.getValue());
   }
}
