/*
 * Guava Function mapping a CourseItem to the value of getLabel.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

final class ItemLabelFunction implements Function<CourseItem, String>
{
    @Override
    public String apply(CourseItem item)
    {
	return item.getLabel();
    }
}
