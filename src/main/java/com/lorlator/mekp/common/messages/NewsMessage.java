package com.lorlator.mekp.common.messages;

import java.sql.Timestamp;

/**
 * A news article as the host sends it to a client.
 */
public class NewsMessage extends BaseMessage {

	private String articleId;
	private String title;
	private String teaser;
	private String text;
	private String autoDelete;
	private Timestamp deleteDate;
	private Timestamp expireDate;
	private boolean replaceNewLinesWithHTML;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAutoDelete(String autoDelete) {
		this.autoDelete = autoDelete;
	}

	public void setDeleteDate(Timestamp deleteDate) {
		this.deleteDate = deleteDate;
	}

	public void setExpireDate(Timestamp expireDate) {
		this.expireDate = expireDate;
	}

	public void setReplaceNewLinesWithHTML(boolean replaceNewLinesWithHTML) {
		this.replaceNewLinesWithHTML = replaceNewLinesWithHTML;
	}

	/** The article's id, which identifies the record synchronized. */
	public String getIdentifier() {
		return articleId;
	}

	/** Writes the article as the host sent it into the client's news, over its earlier copy; whether a row was written. */
	public boolean save(com.lorlator.core.ContextManager context, java.sql.Connection connection, String requestorId) throws java.sql.SQLException {
		// updated_date is the database's time of the write, not a value the host sent.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO news_article (article_id, title, teaser, body, expire_date, updated_date)"
				+ " VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP) ON DUPLICATE KEY UPDATE title = VALUES(title), teaser = VALUES(teaser), body = VALUES(body),"
				+ " expire_date = VALUES(expire_date), updated_date = VALUES(updated_date)")) {
			// The host's article id is used as it is; unlike courses, it goes through no id
			// mapping.
			ps.setString(1, articleId);
			ps.setString(2, title);
			ps.setString(3, teaser);
			ps.setString(4, text);
			ps.setTimestamp(5, expireDate);
			// MySQL reports 0 rows for an upsert that changes nothing by default. updated_date
			// changes on each write, so a repeat write still counts.
			return ps.executeUpdate() > 0;
		}
	}
}
