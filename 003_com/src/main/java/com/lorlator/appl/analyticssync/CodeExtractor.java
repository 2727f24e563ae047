/*
 * Maps a course item to its code; loadEntries uses it to collect course-item codes into a set for
 * a second enrollment load.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.base.Function;
import com.lorlator.appl.enrollment.CourseItem;

class CodeExtractor
implements Function<CourseItem, String> {
   final ColumnSetBuilder owner;

   CodeExtractor(ColumnSetBuilder owner) {
      this.owner = owner;
   }

   @Override
   public String apply(CourseItem item) {
      return item.getCode();
   }
}
