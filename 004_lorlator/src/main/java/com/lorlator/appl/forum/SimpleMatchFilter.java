/*
 * Guava predicate that accepts a context only when canManageForumById, called with the owning
 * service, permits the context's user on its forum id.
 */
package com.lorlator.appl.forum;

import com.google.common.base.Predicate;

class SimpleMatchFilter implements Predicate<ApplicationContext> {
	final ForumService owner;

	SimpleMatchFilter(ForumService forumService) {
		owner = forumService;
	}

		@Override
		public boolean apply(ApplicationContext input) {
			return ForumService.canManageForumById(owner,input.getForumId(), input.getUser());
		}
}
