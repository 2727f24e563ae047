/*
 * Guava function that maps each ForumEntry to the id of its forum, boxed as Integer.
 */
package com.lorlator.appl.forum;

import com.google.common.base.Function;

class IdExtractor implements Function<ForumEntry, Integer> {
	final ForumService owner;

	IdExtractor(ForumService forumService) {
		owner = forumService;
	}

	@Override
	public Integer apply(ForumEntry entry) {
		return entry.getForum().getId();
	}

}
