/*
 * Predicate that rejects any node whose forum id equals the forum id of the owner's pool, keeping
 * every other node.
 */
package com.lorlator.appl.forum;

import com.google.common.base.Predicate;

class IsNotRootFilter implements Predicate<ForumNode> {
	final ForumService owner;

	IsNotRootFilter(ForumService forumService) {
		owner = forumService;
	}

	@Override
	public boolean apply(ForumNode node) {
		// A null forum id on the node throws NullPointerException here.
		return !node.getForumId().equals( ForumService.getPool(owner).getForumId());
	}
}
