/*
 * Bundles a selection, a collection of criteria and a collection of tags into one filter object.
 * The factory stores the collections by reference, so later changes to them show through the
 * filter.
 */
package com.lorlator.appl.R;

import java.util.Collection;
import java.util.List;

public class ArticleFilter {

	private ArticleSelection selection;
	private Collection<ArticleCriteria> items;
	private Collection<String> tags;

	public static ArticleFilter of(ArticleSelection selection, Collection<ArticleCriteria> items, Collection<String> tags) {
		
		ArticleFilter filter = new ArticleFilter();
		filter.setSelection(selection);
		// Assigned directly because setItems accepts only a List, while the factory takes any
		// Collection.
		filter.items = items;
		filter.setTags(tags);
		
		return filter;
	}
	
	public ArticleSelection getSelection() {
		return selection;
	}
	
	public void setSelection(ArticleSelection selection) {
		this.selection = selection;
	}

	public Collection<ArticleCriteria> getItems() {
		return items;
	}

	public void setItems(List<ArticleCriteria> list) {
		this.items = list;
	}

	public Collection<String> getTags() {
		return tags;
	}

	public void setTags(Collection<String> tags) {
		this.tags = tags;
	}
}
