package com.lorlator.appl.course;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.transcript.Transcript;

import java.util.Set;

/**
 * Keeps the entries of a course cache that are enabled (or, for the user's own listing, displayed
 * through a link or always displayed) and whose transcript record lies in one of the given scopes.
 */
class EntryVisibilityFilter implements Predicate<CourseItem3> {

	private final CourseTranscriptCache cache;
	private final boolean forUser;
	private final ImmutableMap<String, Transcript> transcriptCache;
	private final Set<ItemScope> filters;

	EntryVisibilityFilter(final CourseTranscriptCache cache, final boolean forUser, final ImmutableMap<String, Transcript> transcriptCache,
			final Set<ItemScope> filters) {
		this.cache = cache;
		this.forUser = forUser;
		this.transcriptCache = transcriptCache;
		this.filters = filters;
	}

	@Override
	public boolean apply(final CourseItem3 item) {
		// isItemVisible is consulted only for disabled items. Every item, enabled or not, must
		// still pass the scope check against the transcripts.
		return (item.isEnabled() || CourseTranscriptCache.isItemVisible(cache, item, forUser))
				&& CourseTranscriptCache.isItemIncluded(cache, item, transcriptCache, filters);
	}
}
