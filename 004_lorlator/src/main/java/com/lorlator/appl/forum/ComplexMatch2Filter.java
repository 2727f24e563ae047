/*
 * Guava predicate that accepts a context when ForumService.canManageForumPair, given the owner
 * service, lets its user manage the object id and forum id pair.
 */
package com.lorlator.appl.forum;

import com.google.common.base.Predicate;

class ComplexMatch2Filter implements Predicate<ApplicationContext> {
	final ForumService owner;

	ComplexMatch2Filter(ForumService forumService) {
		owner = forumService;
	}

		@Override
		public boolean apply(ApplicationContext input) {
			return ForumService.canManageForumPair(owner,input.getObjectId(), input.getForumId(), input.getUser());
		}
}
