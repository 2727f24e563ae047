/*
 * Tree visitor that passes ENABLED mode from an enabled course item to each direct child that has
 * course data. The children are read from the item's list set through CourseItem.setChildren, not
 * from the tree node, so that list must already be filled in.
 */
package com.lorlator.appl.course;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.enrollment2.ActivationMode;
import com.lorlator.appl.transcript.NodeVisitor;

import java.util.List;

final class ItemEnabledFilter implements NodeVisitor<CourseItem>
{
    @Override
    public boolean visit(TreeNode<CourseItem> node)
    {
	boolean hasAtLeastOneChild = false;
	
	CourseItem item = node.value;

	if (item == null)
	{
	    return hasAtLeastOneChild;
	}
	
	if (!item.hasCourseData() || CourseItem.getMode(item) != ActivationMode.ENABLED)
	{
	    return hasAtLeastOneChild;
	}

	List<CourseItem> list = CourseItem.getChildren(item);

	for (CourseItem child : list)
	{
	    if (child.hasCourseData())
	    {
		CourseItem.setMode(child, ActivationMode.ENABLED);
		hasAtLeastOneChild = true;
	    }
	}

	// True only when some child was enabled; an empty node, an item that is not enabled, or one
	// without qualifying children gives false.
	return hasAtLeastOneChild;
    }
}
