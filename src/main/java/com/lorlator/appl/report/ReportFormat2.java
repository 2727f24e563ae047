package com.lorlator.appl.report;

import com.lorlator.format.TitleFormat;

/**
 * A format reports can be set to: its id, the key of its name in the resource bundle, and the
 * format course titles are written in.
 */
public class ReportFormat2 {

	private final String id;
	/**
	 * A key into the resource bundle, not the name shown.
	 */
	private final String nameKey;
	private final TitleFormat format;

	/**
	 * All three values are kept as given; none is checked for null.
	 */
	public ReportFormat2(String id, String nameKey, TitleFormat format) {
		this.id = id;
		this.nameKey = nameKey;
		this.format = format;
	}

	public String getId() {
		return id;
	}

	public String getNameKey() {
		return nameKey;
	}

	public TitleFormat getFormat() {
		return format;
	}
}
