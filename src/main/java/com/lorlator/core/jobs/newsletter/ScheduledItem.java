/*
 * Records a newsletter-article job as a tracked list item, keeping the article's id beside the
 * start time handed to ListItem.
 */
package com.lorlator.core.jobs.newsletter;

import com.lorlator.util.tracking.ListItem;

import java.sql.Timestamp;

/**
 * A job that sends a newsletter article.
 */
public class ScheduledItem extends ListItem {

	private final String articleId;

	public ScheduledItem(String articleId, Timestamp startTime) {
		super(startTime);
		this.articleId = articleId;
	}

	public String getArticleId() {
		return articleId;
	}
}
