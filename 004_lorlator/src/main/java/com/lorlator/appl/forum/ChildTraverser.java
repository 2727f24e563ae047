/*
 * Guava TreeTraverser whose children for a node are the values the multimap lists under that
 * node's id, in list order; an absent id yields no children.
 */
package com.lorlator.appl.forum;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.TreeTraverser;

class ChildTraverser extends TreeTraverser<ForumNode> {
	final ListMultimap childrenMap;
	final ForumService owner;

	ChildTraverser(ForumService forumService, ListMultimap map) {
		owner = forumService;
		childrenMap = map;	
	}
	@Override
	public Iterable<ForumNode> children(ForumNode node) {
		return childrenMap.get(node.getId());
	}
}
