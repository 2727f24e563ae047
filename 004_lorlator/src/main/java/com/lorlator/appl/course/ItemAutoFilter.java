/*
 * Tree visitor that gives AUTO mode to course items with no mode. It returns true for nodes
 * without a value and for items it changed, false otherwise.
 */
package com.lorlator.appl.course;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.enrollment2.ActivationMode;
import com.lorlator.appl.transcript.NodeVisitor;

final class ItemAutoFilter implements NodeVisitor<CourseItem>
{
    @Override
    public boolean visit(TreeNode<CourseItem> n)
    {
	if (n.value == null)
	{
	    return true;
	}

	if (!n.value.hasCourseData())
	{
	    return false;
	}
	
	if(!n.value.hasMode())
	{
	    CourseItem.setMode(n.value, ActivationMode.AUTO);
	    return true;
	}

	return false;
    }
}
