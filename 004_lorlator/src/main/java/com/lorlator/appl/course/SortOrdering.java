/*
 * Orders course items by their course's numeric sort order, ascending, then by course code.
 */
package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

final class SortOrdering extends Ordering<CourseItem2>
{
   /**
    * Orders by sort order, then by code.
    */
   @Override
   public final int compare(CourseItem2 left, CourseItem2 right)
   {
      if (CourseItem2.getCourse(left).getSortOrder() < CourseItem2.getCourse(right).getSortOrder())
      {
         return -1;
      }
      else
         if (CourseItem2.getCourse(left).getSortOrder() > CourseItem2.getCourse(right).getSortOrder())
         {
            return 1;
         }
         else
         {
            // Equal sort orders fall back to case-sensitive String comparison, so code "B2" sorts
            // before "a1".
            return CourseItem2.getCourse(left).code.compareTo(CourseItem2.getCourse(right).code);
         }
   }
}
