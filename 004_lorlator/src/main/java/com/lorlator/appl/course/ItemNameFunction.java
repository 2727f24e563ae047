/*
 * Guava Function returning a CourseItem's name field, read directly rather than through a getter.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

final class ItemNameFunction implements Function<CourseItem, String>
{
    @Override
    public String apply(CourseItem item)
    {
	return item.name;
    }
}
