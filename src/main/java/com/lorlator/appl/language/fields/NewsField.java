package com.lorlator.appl.language.fields;

import com.lorlator.dao.content.NewsKey;

/**
 * The keys a news article's bundle texts are submitted under.
 */
public enum NewsField {

	TITLE(NewsKey.TITLE),
	TEASER(NewsKey.TEASER),
	TEXT(NewsKey.TEXT),
	PICTURE(NewsKey.PICTURE),
	DOWNLOADURL(NewsKey.DOWNLOAD_URL);

	private final NewsKey key;

	NewsField(NewsKey key) {
		this.key = key;
	}

	/**
	 * The name comes from the mapped NewsKey, not from the constant's own name.
	 */
	public String getName() {
		return key.getName();
	}
}
