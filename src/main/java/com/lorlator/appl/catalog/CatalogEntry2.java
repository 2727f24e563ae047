package com.lorlator.appl.catalog;

/**
 * A course entry of a catalog: its code and name, a summary, and the hours and credits it carries.
 */
public class CatalogEntry2 {

	private final String code;
	private final String name;
	private final String summary;
	private final int hours;
	private final int credits;

	public CatalogEntry2(String code, String name, String summary, int hours, int credits) {
		this.code = code;
		this.name = name;
		this.summary = summary;
		this.hours = hours;
		this.credits = credits;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public int getHours() {
		return hours;
	}

	public int getCredits() {
		return credits;
	}
}
