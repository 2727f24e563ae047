/*
 * Guava function that maps each pair to the name read from its second element.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

class CourseNameFunction implements Function<CoursePair, String> {
    final CourseCatalog owner;

    CourseNameFunction(final CourseCatalog outer) {
        owner = outer;
    }

    @Override
    public String apply(final CoursePair input) {
        return input.getSecond().getName();
    }
}
