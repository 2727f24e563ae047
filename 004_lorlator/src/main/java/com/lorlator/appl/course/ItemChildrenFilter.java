/*
 * Tree visitor that copies the values of a node's tree children onto its CourseItem as the item's
 * child list and makes that item each child's parent. Nodes without a value return true, while
 * items without course data return false and are left unchanged.
 */
package com.lorlator.appl.course;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.transcript.NodeVisitor;

import java.util.List;
import java.util.stream.Collectors;

final class ItemChildrenFilter implements NodeVisitor<CourseItem>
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

	// link the item and its child items in both directions
	List<CourseItem> items = n.children.stream().map(TreeNode.valueFunction()).collect(Collectors.toList());

	CourseItem.setChildren(n.value, items);

	for (CourseItem x : items)
	{
	    CourseItem.setParent(x, n.value);
	}

	return true;
    }
}
