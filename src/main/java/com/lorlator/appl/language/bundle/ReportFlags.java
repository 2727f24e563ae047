package com.lorlator.appl.language.bundle;

import com.lorlator.dao.binding.NewsField;

/**
 * The keys a news article's bundle texts are submitted under.
 */
public enum ReportFlags {

	TITLE(NewsField.TITLE),
	TEASER(NewsField.TEASER),
	TEXT(NewsField.TEXT),
	PICTURE(NewsField.PICTURE),
	DOWNLOADURL(NewsField.DOWNLOAD_URL);

	private final NewsField field;

	ReportFlags(NewsField field) {
		this.field = field;
	}

	/**
	 * The key is the mapped news field's name; the constant's own name plays no part in it.
	 */
	public String getKey() {
		return field.getName();
	}
}
