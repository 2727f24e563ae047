package com.lorlator.appl.report.wizard;

import java.util.Set;

/**
 * A kind of report of the report wizard: its name and the columns it offers.
 */
public class ReportType {

	private final String name;
	/**
	 * The set given is kept and returned as is, so changes by callers show here.
	 */
	private final Set<ReportColumn> columns;
	private final boolean defaultCriteria;
	/** Whether the report lists users (rather than participants); set as the wizard's definitions are read. */
	boolean userScoped;

	public ReportType(final String name, final Set<ReportColumn> columns) {
		// Without the flag, this kind does not get the default criterion.
		this(name, columns, false);
	}

	public ReportType(final String name, final Set<ReportColumn> columns, final boolean defaultCriteria) {
		this.name = name;
		this.columns = columns;
		this.defaultCriteria = defaultCriteria;
	}

	public String getName() {
		return name;
	}

	public Set<ReportColumn> getColumns() {
		return columns;
	}

	/** Whether a report of this kind gets the wizard's default criterion when saved without one. */
	public boolean usesDefaultCriteria() {
		return defaultCriteria;
	}

	public boolean isUserScoped() {
		return userScoped;
	}
}
