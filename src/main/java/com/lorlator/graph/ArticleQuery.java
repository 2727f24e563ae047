package com.lorlator.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Which documents of a search index are written again: those of the given ids.
 */
public class ArticleQuery {

	private final List<String> ids;

	private ArticleQuery(Collection<String> ids) {
		// Copies the ids in order, duplicates kept, so later changes to the given collection do
		// not show; a null collection throws NullPointerException.
		this.ids = Collections.unmodifiableList(new ArrayList<>(ids));
	}

	/** The documents of the given ids. */
	public static ArticleQuery fromIds(Collection<String> ids) {
		return new ArticleQuery(ids);
	}

	public List<String> getIds() {
		return ids;
	}
}
