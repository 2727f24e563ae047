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

    // Parent and child links are checked first; the siblings test below then covers courses
    // that share a parent.
    if (ci.hasParent() && ci.getParentId().equals(course.courseId)) return true;
    if (course.hasParent() && ci.courseId.equals(course.getParentId())) return true;
    if (ci.hasParent() && course.hasParent()) return ci.getParentId().equals(course.getParentId());

    return false;
  }
}
