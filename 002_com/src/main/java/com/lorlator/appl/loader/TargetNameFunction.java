/*
 * Maps a course item to its target name; resolveTargets uses it to collect the course keys to
 * load.
 */
package com.lorlator.appl.loader;

import com.google.common.base.Function;
import com.lorlator.appl.enrollment.CourseItem;

class TargetNameFunction implements Function<CourseItem, String>
{
	final ItemBuilder owner;

	TargetNameFunction(ItemBuilder owner)
	{
		this.owner = owner;
	}

	@Override
	public String apply(CourseItem courseItem)
	{
		return courseItem.getTargetName();
	}
}
