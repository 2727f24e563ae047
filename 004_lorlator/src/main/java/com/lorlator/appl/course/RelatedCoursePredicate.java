package com.lorlator.appl.course;

import com.google.common.base.Predicate;

class RelatedCoursePredicate implements Predicate<CourseItem>
{
  // Enclosing instance
  final RelatedCourseFinder owner;

  RelatedCoursePredicate(RelatedCourseFinder owner, CourseItem course)
  {
    this.owner = owner;
    this.course = course;
  }

  final CourseItem course;

  @Override
  public boolean apply(CourseItem ci)
  {
    // Same course, or a course whose parent is the given one, counts as related.
    if (ci.courseId.equals(course.courseId)) return true;

    // Once ci has a parent, only that parent is checked; the siblings test below is reached only
    // when ci has none, so it never matches.
    if (ci.hasParent()) return ci.getParentId().equals(course.courseId);
    if (course.hasParent()) return ci.courseId.equals(course.getParentId());
    if (ci.hasParent() && course.hasParent()) return ci.getParentId().equals(course.getParentId());

    return false;
  }
}
