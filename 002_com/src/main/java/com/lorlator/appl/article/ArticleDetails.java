/*
 * Holds an article's text fields, attachments and status, and can build a translated copy.
 * localize takes a Translator from the given Question. It translates the attachment texts and
 * returns a new ArticleDetails, leaving this object unchanged.
 */
package com.lorlator.appl.article;

import com.google.common.collect.Lists;
import com.lorlator.appl.advert.Item2;
import com.lorlator.dao.binders.Question;
import com.lorlator.dao.binders.Translator;

import java.util.List;

public class ArticleDetails {
	private final String title;
	private final String summary;
	private final String body;
	private final List<Item2> attachments;
	private final String author;
	private final String category;
	/**
	 * Status is the only field that is not final, so it can change after construction through
	 * setStatus.
	 */
	private String status;

	public ArticleDetails(String title, String summary, String body, List<Item2> attachments, String author, String category, String status) {
		super();
		this.title = title;
		this.summary = summary;
		this.body = body;
		this.attachments = attachments;
		this.author = author;
		this.category = category;
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getBody() {
		return body;
	}

	public List<Item2> getAttachments() {
		return attachments;
	}

	public String getAuthor() {
		return author;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Each translated attachment is a new Item2 built from the translated text of the original, so
	 * the source list is not modified.
	 */
	public ArticleDetails localize(final Question question) {
		String[] pool = ArticleData.getStringPool();
		List<Item2> translatedAttachments = Lists.newArrayList();
		final Translator translator = question.getTranslator();
		for (Item2 attachment : attachments) {
			Item2 translated = new Item2(translator.translate(attachment.getText()));

			translatedAttachments.add(translated);

			if (pool != null) {
				break;
			}
		}

		// Title and summary are kept from this object. Body, author and category come from the
		// translator, and status comes from the question, not from this object's current status.
		return new ArticleDetails(title, summary, translator.getBody(), translatedAttachments, translator.getAuthor(), translator.getCategory(), question.getStatus());
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
