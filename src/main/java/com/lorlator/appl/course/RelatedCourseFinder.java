package com.lorlator.appl.course;

/**
 * Owner of the related course predicate (RelatedCoursePredicate).
 */
public class RelatedCourseFinder
{
}
