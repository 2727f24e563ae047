package com.lorlator.appl.catalog;

/**
 * A module of the catalog: its code and title, its duration and its level.
 */
public class CatalogModule {

	private final String code;
	private final String title;
	private final int duration;
	private final int level;

	/**
	 * Values are stored as given; no range is checked for duration or level.
	 */
	public CatalogModule(String code, String title, int duration, int level) {
		this.code = code;
		this.title = title;
		this.duration = duration;
		this.level = level;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}

	public int getLevel() {
		return level;
	}
}
