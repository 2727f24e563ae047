package com.lorlator.appl.enrollment3;

import com.lorlator.appl.analyticssync.EnrollmentMode;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.user.name.NameFormat;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;

/**
 * The query a transcript match runs under.
 */
public class MatchContext {

	/** Whether records of deactivated courses are treated as inactive in this match. */
	private boolean deactivationEnforced;

	public boolean isDeactivationEnforced() {
		return deactivationEnforced;
	}

	/** Start of the match period. */
	private Timestamp startDate;

	/** End of the match period. */
	private Timestamp endDate;

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	/** Which items the progress of this match counts. */
	private ItemScope itemScope;

	public ItemScope getItemScope() {
		return itemScope;
	}

	/** Which enrollments the match counts. */
	private EnrollmentMode enrollmentMode = EnrollmentMode.ALL;

	public EnrollmentMode getEnrollmentMode() {
		return enrollmentMode;
	}

	/** Whether the reports of this match show the progress of each enrollment. */
	private boolean progressShown;

	public boolean showsProgress() {
		return progressShown;
	}

	/** The programs the match counts, by code. */
	private Map<String, AttributeSummary<?>> programs = Collections.emptyMap();

	public Map<String, AttributeSummary<?>> getPrograms() {
		return programs;
	}

	/** The name format the reports of this match write people's names in. */
	private NameFormat displayOptions;

	public NameFormat getDisplayOptions() {
		return displayOptions;
	}

	/**
	 * One formatter per match, shared by all its reports.
	 */
	private final ItemFormatter itemFormatter = new ItemFormatter();

	/** Writes the labels of the programs the match counts. */
	public ItemFormatter getItemFormatter() {
		return itemFormatter;
	}
}
