package com.lorlator.dao.content;

/**
 * The fields of a news article's language bundle, one value each.
 */
public enum NewsKey implements FieldDef {
	TITLE("title"),
	TEASER("teaser"),
	TEXT("text"),
	PICTURE("picture"),
	DOWNLOAD_URL("download_url");

	private final String name;

	NewsKey(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isNested() {
		return false;
	}

	/** The text of an article is kept as written, spacing included. */
	@Override
	public boolean isTranslatable() {
		// Only TEXT keeps its spacing; every other news field is trimmed.
		return this == TEXT;
	}

	/** Every field. */
	public static NewsKey[] fieldValues() {
		// A fresh array each call, so callers may change it.
		return values();
	}
}
