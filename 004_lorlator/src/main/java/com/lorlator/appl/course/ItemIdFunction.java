/*
 * Guava Function mapping a CourseItem to the value of getId.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

final class ItemIdFunction implements Function<CourseItem, String>
{
    @Override
    public String apply(CourseItem item)
    {
	return item.getId();
    }

}
