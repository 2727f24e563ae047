/*
 * Orders attribute summaries by casting their values to UserName and handing them to the wrapped
 * comparator; a value of any other type makes compare throw ClassCastException.
 */
package com.lorlator.appl.analyticssync;

import com.lorlator.appl.enrollment3.AttributeSummary;
import com.lorlator.appl.user.name.UserName;

import java.io.Serializable;
import java.util.Comparator;

final class DelegatingNameComparator implements Comparator<AttributeSummary<? extends Serializable>> {
   final Comparator delegate;

   DelegatingNameComparator(Comparator delegate) {
      this.delegate = delegate;
   }

   @Override
   public int compare(AttributeSummary<? extends Serializable> first, AttributeSummary<? extends Serializable> second) {
      return this.delegate.compare((UserName)first.getValue(), (UserName)second.getValue());
   }
}
