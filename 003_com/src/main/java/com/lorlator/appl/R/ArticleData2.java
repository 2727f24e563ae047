/*
 * Copies an article's id, dates, category and poll flag from an ArticleData and hands the list of
 * News rows to the inherited setValues, so one object carries both the shared fields and the
 * per-locale entries. The no-argument constructor leaves every field at its default, to be filled
 * through the setters.
 */
package com.lorlator.appl.R;

import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.dao.binding.News;

import java.sql.Timestamp;
import java.util.List;

public class ArticleData2 extends LocalizedEntity<News> {
	
	private String articleId;
    private Timestamp dateEntered;
    private Timestamp expireDate;
	private int category;
    private boolean poll;
	
	
	/**
	 * A null historicArticle throws NullPointerException at the first getter, before setValues
	 * runs.
	 */
	public ArticleData2(ArticleData historicArticle, List<News> localeList) {
		
		this.category = historicArticle.getCategory();
        this.dateEntered = historicArticle.getDateEntered();
        this.expireDate = historicArticle.getExpireDate();
        this.articleId = historicArticle.getArticleId();
        this.poll = historicArticle.isPoll();

        setValues(localeList);
	}

	public ArticleData2() {
	}

	@Override
	public String getId() {
		return articleId;
	}

	/**
	 * Callers must not ask this type for a title; it always throws UnsupportedOperationException.
	 */
	@Override
	public String getTitle() {
		throw new UnsupportedOperationException();

	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public Timestamp getDateEntered() {
		return dateEntered;
	}

	public void setDateEntered(Timestamp dateEntered) {
		this.dateEntered = dateEntered;
	}

	public Timestamp getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Timestamp expireDate) {
		this.expireDate = expireDate;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public boolean isPoll() {
		return poll;
	}

	public void setPoll(boolean poll) {
		this.poll = poll;
	}

}
