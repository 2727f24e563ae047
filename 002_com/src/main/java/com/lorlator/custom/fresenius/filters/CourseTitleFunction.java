/*
 * Maps a course wrapper to the title of its entry through Guava's Function interface.
 */
package com.lorlator.custom.fresenius.filters;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CourseWrapper;

class CourseTitleFunction implements Function<CourseWrapper, String> {
    @Override
    public String apply(final CourseWrapper item) {
        return item.entry.getTitle();
    }
}
