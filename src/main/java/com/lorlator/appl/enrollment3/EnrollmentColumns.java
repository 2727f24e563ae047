package com.lorlator.appl.enrollment3;

import com.lorlator.dao.enrollment2.Enrollment;
import com.lorlator.dao.enrollment2.TranscriptNode;
import com.lorlator.view.ViewContext;

import java.text.DateFormat;

import org.joda.time.Instant;

/**
 * The columns of an enrollment report: each headed by its message and filled from the enrollment.
 */
public enum EnrollmentColumns implements ValueRenderer<Enrollment> {

	/** The title of the enrollment's node, or its subject and course number. */
	TITLE("title") {
		@Override
		public String render(ViewContext context, Enrollment e) {
			TranscriptNode node = e.getNode();
			// This falls back when there is no node or the node has no title. Subject and number
			// are joined with no separator.
			return node != null && node.getTitle() != null ? node.getTitle() : e.getSubjectCode() + e.getCourseNumber();
		}
	},
	ENROLLED_ON("enrolledOn") {
		@Override
		public String render(ViewContext context, Enrollment e) {
			return formatDate(context, e.getStartDate());
		}
	},
	/** The date the enrollment was completed: its end, once credited. */
	COMPLETED_ON("completedOn") {
		@Override
		public String render(ViewContext context, Enrollment e) {
			// Boolean.TRUE.equals treats a null credit flag as not credited, so the cell stays
			// empty.
			return Boolean.TRUE.equals(e.getCreditFlag()) ? formatDate(context, e.getEndDate()) : "";
		}
	},
	DEADLINE("deadline") {
		@Override
		public String render(ViewContext context, Enrollment e) {
			return formatDate(context, e.getDropDate());
		}
	},
	LAST_UPDATED_ON("lastUpdatedOn") {
		@Override
		public String render(ViewContext context, Enrollment e) {
			return formatDate(context, e.getWithdrawDate());
		}
	},
	/** Compliant where the enrollment is credited. */
	COMPLIANCE_STATUS("complianceStatus") {
		@Override
		public String render(ViewContext context, Enrollment e) {
			// A null credit flag counts as not compliant here.
			return context.getBundle().getString(Boolean.TRUE.equals(e.getCreditFlag()) ? "compliant" : "notCompliant");
		}
	};

	private final String headingKey;

	EnrollmentColumns(String headingKey) {
		this.headingKey = headingKey;
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString(headingKey);
	}

	/** The date in the reader's date format; empty where there is none. */
	static String formatDate(ViewContext context, Instant date) {
		// A new DateFormat is made on each call because DateFormat instances are not thread-safe.
		// No zone is set, so the JVM default time zone applies.
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, context.getLocale()).format(date.toDate());
	}
}
