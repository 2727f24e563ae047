package com.lorlator.dao.binding;

/**
 * The fields of a news article's language bundle, one text each.
 */
public enum NewsField implements DaoEntity {

	TITLE("title"),
	TEASER("teaser"),
	TEXT("text"),
	PICTURE("picture"),
	DOWNLOAD_URL("download_url");

	private final String name;

	NewsField(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isMultiValued() {
		// Each field holds a single text per language, so its cells carry no key.
		return false;
	}

	/** The text of an article is kept as written, line breaks and spacing included. */
	@Override
	public boolean isRawText() {
		// Only TEXT answers true; every other field answers false.
		return this == TEXT;
	}

	@Override
	public boolean isLocalized() {
		return true;
	}

	@Override
	public TextCell createCell(String language, String value, String key) {
		return new TextCell(language, value, key);
	}

	/**
	 * values() returns a new array on each call, so callers may change it.
	 */
	public static NewsField[] allFields() {
		return values();
	}
}
