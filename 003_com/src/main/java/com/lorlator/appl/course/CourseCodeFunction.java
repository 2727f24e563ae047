/*
 * Guava function that maps each pair to the code read from its second element.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

class CourseCodeFunction implements Function<CoursePair, String> {
    final CourseCatalog owner;

    CourseCodeFunction(final CourseCatalog outer) {
        owner = outer;
    }

    @Override
    public String apply(final CoursePair input) {
        return input.getSecond().getCode();
    }
}
