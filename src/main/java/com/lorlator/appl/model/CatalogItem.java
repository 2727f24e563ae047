package com.lorlator.appl.model;

import java.sql.Timestamp;
import java.util.Locale;

/**
 * Who wrote a question and when: the author's user id (code), the author's name (title) and the date it
 * was written (dao.item.CatalogItemDao reads it).
 */
public class CatalogItem {

	/** The author's name; names are not translated, so every locale gets the same. */
	public static class Title {

		private final String label;

		public Title(String label) {
			this.label = label;
		}

		public String getLabel(Locale locale) {
			// The locale is not read, so a null locale is accepted.
			return label;
		}
	}

	private final String code;

	private final Title title;

	private final Timestamp date;

	public CatalogItem(String code, String name, Timestamp date) {
		this.code = code;
		// The name is wrapped once, and getTitle returns this same Title on every call.
		this.title = new Title(name);
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public Title getTitle() {
		return title;
	}

	public Timestamp getDate() {
		return date;
	}
}
