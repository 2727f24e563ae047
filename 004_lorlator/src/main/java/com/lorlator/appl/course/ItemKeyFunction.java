/*
 * Guava Function mapping a CourseItem to the value of getKey.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

final class ItemKeyFunction implements Function<CourseItem, String>
{
    @Override
    public String apply(CourseItem item)
    {
	return item.getKey();
    }

}
