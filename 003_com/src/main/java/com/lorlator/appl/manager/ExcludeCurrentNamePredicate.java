package com.lorlator.appl.manager;

import com.google.common.base.Predicate;

/**
 * Guava predicate that keeps every string except one equal to the course's name, read afresh on
 * each call; the match is case-sensitive and a null input throws NullPointerException.
 */
class ExcludeCurrentNamePredicate implements Predicate<String>
{
    final CourseContext course;
    
    ExcludeCurrentNamePredicate(CourseContext course)
    {
        this.course = course;
    }

    @Override
    public boolean apply(String input)
    {
        return !input.equals(course.getName());
    }
}
