package com.lorlator.appl.enrollment3;

import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.ViewContext;

/**
 * The columns of a program report: each headed by its message and filled from the progress of a module.
 */
public enum ProgramColumns implements ValueRenderer<ModuleProgress> {

	NAME("name") {
		@Override
		public String render(ViewContext context, ModuleProgress p) {
			// A null label renders as an empty cell.
			return p.getLabel() == null ? "" : p.getLabel();
		}
	},
	LAST_UPDATED_ON("lastUpdatedOn") {
		@Override
		public String render(ViewContext context, ModuleProgress p) {
			// Uses the same date format as the enrollment report.
			return EnrollmentColumns.formatDate(context, p.getLastActivity());
		}
	},
	/** The applicable modules completed, of all applicable. */
	TOTAL_MODULE_COMPLETION("totalModuleCompletion") {
		@Override
		public String render(ViewContext context, ModuleProgress p) {
			// For example, 3 of 5 applicable modules completed renders as "3 / 5".
			return p.getCompletedCount2() + " / " + p.getApplicableCount();
		}
	},
	/** The share of the counted modules done, in percent. */
	COMPLIANCE("compliance") {
		@Override
		public String render(ViewContext context, ModuleProgress p) {
			Float percent = p.getAverageScore();
			// The score is a fraction: 0.6 gives "60%". A null score leaves the cell empty.
			return percent == null ? "" : Math.round(percent * 100) + "%";
		}
	},
	/** Compliant, not compliant, or nothing while nothing has been counted. */
	COMPLIANCE_STATUS("complianceStatus") {
		@Override
		public String render(ViewContext context, ModuleProgress p) {
			Boolean complete = p.getComplete();
			// A null value leaves the cell empty rather than showing not compliant.
			return complete == null ? "" : context.getBundle().getString(complete ? "compliant" : "notCompliant");
		}
	};

	private final String headingKey;

	ProgramColumns(String headingKey) {
		this.headingKey = headingKey;
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString(headingKey);
	}

	/**
	 * The column for the match the report runs under: the progress it shows is counted under that
	 * match's scope, so the column is the same for every scope.
	 */
	public ValueRenderer<ModuleProgress> forScope(MatchContext scope) {
		// The scope is not read, so it may be null.
		return this;
	}
}
