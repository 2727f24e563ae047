/*
 * Carries an article's id, type, title, entry date and expiry date, all set once in the
 * constructor and exposed only through getters. The fields are package-private, so other classes
 * in this package can still read or assign them directly.
 */
package com.lorlator.appl.R;

import java.sql.Timestamp;

public class ArticleRecord {
	String articleId;
	ArticleType articleType;
	String title;
	Timestamp dateEntered; 
	Timestamp expireDate;
	
	public ArticleRecord(String articleId, ArticleType articleType, String title,
			Timestamp dateEntered, Timestamp expireDate) {

		this.articleId = articleId;
		this.articleType = articleType;
		this.title = title;
		this.dateEntered = dateEntered;
		this.expireDate = expireDate;
	}

	public Timestamp getExpireDate() {
		return expireDate;
	}

	public String getArticleId() {
		return articleId;
	}

	public ArticleType getType() {
		return articleType;
	}

	public String getTitle() {
		return title;
	}

	public Timestamp getDateEntered() {
		return dateEntered;
	}
}
