/*
 * Groups a Criteria with a collection of article listings and a collection of their ids. All three
 * fields stay mutable through setters after the of factory builds the object.
 */
package com.lorlator.appl.article;

import java.util.Collection;
import java.util.List;

public class ArticleFilter {
	private Criteria criteria;
	private Collection<ArticleListing> articles;
	private Collection<String> ids;
	
/**
 * Stores the given collections by reference; null arguments are kept as null.
 */
public static ArticleFilter of(Criteria criteria,
		Collection<ArticleListing> bestMatches, Collection<String> bestMatchesIds) {
	ArticleFilter filter = new ArticleFilter();
	
	filter.setCriteria(criteria);
	filter.articles = bestMatches;
	filter.ids = bestMatchesIds;
	return filter;
}


public Criteria getCriteria() {
	return criteria;
}


public void setCriteria(Criteria criteria) {
	this.criteria = criteria;
}


public Collection<ArticleListing> getArticles() {
	return articles;
}


/**
 * Accepts only a List, although the field and getter use the wider Collection type.
 */
public void setArticles(List<ArticleListing> bestMatches) {
	this.articles = bestMatches;
}


public Collection<String> getIds() {
	return ids;
}


public void setIds(Collection<String> bestMatchesIds) {
	this.ids = bestMatchesIds;
}

}
