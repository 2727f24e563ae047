package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

/**
 * Orders course items by name, session and code, ignoring case of name and code.
 */
class NameOrdering extends Ordering<CourseItem>
{
   final CourseCache owner;

   NameOrdering(CourseCache owner)
   {
      super();
      this.owner = owner;
   }

   @Override
   public final int compare(CourseItem left, CourseItem right)
   {
      return (left.getCourseName().toUpperCase() + left.getSessionName() + left.code.toUpperCase())
            .compareTo(right.getCourseName().toUpperCase() + right.getSessionName() + right.code.toUpperCase());
   }
}
