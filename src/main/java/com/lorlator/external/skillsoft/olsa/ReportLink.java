package com.lorlator.external.skillsoft.olsa;

import java.sql.Timestamp;

/**
 * A value a content provider's report gave for an application: the report, the application, when
 * the report was created, the value, and the name of the attribute it was given for directly.
 */
public final class ReportLink {

	public final String reportId;
	public final String application;
	public final Timestamp created;
	public final String value;
	public final String directAttributeName;

	/**
	 * Values are stored as given, with no null checks; the fields are final, so a link never
	 * points elsewhere once made.
	 */
	public ReportLink(String reportId, String application, Timestamp created, String value,
			String directAttributeName) {
		this.reportId = reportId;
		this.application = application;
		this.created = created;
		this.value = value;
		this.directAttributeName = directAttributeName;
	}
}
