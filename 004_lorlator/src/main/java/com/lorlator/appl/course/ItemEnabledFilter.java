package com.lorlator.appl.course;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.enrollment2.ActivationMode;
import com.lorlator.appl.transcript.NodeVisitor;

import java.util.List;

/**
 * When an enabled item holds course data, its children that hold course data are switched to
 * ENABLED.
 */
final class ItemEnabledFilter implements NodeVisitor<CourseItem>
{
    @Override
    public boolean visit(TreeNode<CourseItem> n)
    {
	// This returns true only if at least one child was enabled, and false for a null, dataless or
	// non-enabled item.
	boolean hasAtLeastOneChild = false;
	
	CourseItem item = n.value;

	if (item == null)
	{
	    return hasAtLeastOneChild;
	}
	
	if (!item.hasCourseData() || CourseItem.getMode(item) != ActivationMode.ENABLED)
	{
	    return hasAtLeastOneChild;
	}

	List<CourseItem> list = CourseItem.getChildren(item);

	for (CourseItem n1 : list)
	{
	    if (n1.hasCourseData())
	    {
		CourseItem.setMode(n1, ActivationMode.ENABLED);
		hasAtLeastOneChild = true;
	    }
	}

	return hasAtLeastOneChild;
    }
}
