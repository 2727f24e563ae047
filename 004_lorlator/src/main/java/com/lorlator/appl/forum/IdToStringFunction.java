/*
 * Maps a forum id to the location string that Locator.FORUM builds from the owner service's info
 * and the id written in decimal.
 */
package com.lorlator.appl.forum;

import com.google.common.base.Function;
import com.lorlator.storage.Locator;

class IdToStringFunction implements Function<Integer, String> {
	final ForumService owner;

	IdToStringFunction(ForumService forumService) {
		owner = forumService;
	}

	@Override
	public String apply(Integer mapped) {
		return Locator.FORUM.locate(ForumService.getInfo(owner), Integer.toString(mapped), "");
	}
}
