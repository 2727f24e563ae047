package com.lorlator.appl.progress;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CoursePair;

/**
 * A predicate that tests whether a CoursePair is active, by 
 * confirming that the linked CourseDefinition is active.
 */
class ActiveCoursePredicate implements Predicate<CoursePair> {
  
  /**
   * The owning report flags class.
   */
  final ReportFlags owner;
  
  /**
   * Sole constructor.
   * @param that the report flags instance to which the predicate is attached
   */
  ActiveCoursePredicate(final ReportFlags that) {
    this.owner = that;
  }

  /**
   * Applies the predicate.
  * @see com.google.common.base.Predicate#apply(java.lang.Object)
   * @param coursePair a courseDefinition course instance
   * @return true if course is active
   */
  public boolean apply(final CoursePair coursePair) {
    return coursePair.getFirst().isActive();
  }
  

}
