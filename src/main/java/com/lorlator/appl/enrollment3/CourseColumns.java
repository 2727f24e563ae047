package com.lorlator.appl.enrollment3;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.dao.progress.ScoreTally;
import com.lorlator.view.ViewContext;

/**
 * The columns of a course summary report: each headed by its message and filled from the tally of
 * a course over its participants.
 */
public enum CourseColumns implements ValueRenderer<ScoreTally> {

	NAME("name") {
		@Override
		public String render(ViewContext context, ScoreTally t) {
			// A null title renders as an empty cell rather than the text "null".
			return t.getTitle() == null ? "" : t.getTitle();
		}
	},
	/** The participants counted. */
	TOTAL_PARTICIPANTS("totalParticipants") {
		@Override
		public String render(ViewContext context, ScoreTally t) {
			return String.valueOf(t.getAttempts());
		}
	},
	/** The participants who completed the course. */
	TOTAL_COURSE_COMPLETIONS("totalCourseCompletions") {
		@Override
		public String render(ViewContext context, ScoreTally t) {
			return String.valueOf(t.getCorrectAttempts());
		}
	},
	/** The share of the counted items completed, in percent. */
	TRAINING_PROGRESS("trainingProgress") {
		@Override
		public String render(ViewContext context, ScoreTally t) {
			// This column reads getRateB and COMPLIANCE reads getRate; swapping the two calls
			// swaps the columns.
			return percent(t.getRateB());
		}
	},
	/** The share of the participants compliant, in percent. */
	COMPLIANCE("compliance") {
		@Override
		public String render(ViewContext context, ScoreTally t) {
			return percent(t.getRate());
		}
	};

	private final String headingKey;

	CourseColumns(String headingKey) {
		this.headingKey = headingKey;
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString(headingKey);
	}

	/**
	 * The rate is a fraction: 0.875 gives Math.round(87.5f) = 88, so "88%". A null rate leaves the
	 * cell empty.
	 */
	static String percent(Float rate) {
		return rate == null ? "" : Math.round(rate * 100) + "%";
	}

	/**
	 * The column for the match the report runs under: the progress it shows is counted under that
	 * match's scope, so the column is the same for every scope.
	 */
	public ValueRenderer<ScoreTally> forScope(MatchContext scope) {
		// The scope is not read, so it may be null.
		return this;
	}

	/** The name column, its label written by the formatter given. */
	public NameColumn withFormatter(ItemFormatter formatter) {
		return new NameColumn(this, formatter);
	}

	/**
	 * The name of the course, written by an item formatter in the name format of the report; with
	 * all, followed by the code of the course it stands for.
	 */
	public static class NameColumn implements ValueRenderer<ScoreTally> {

		private final CourseColumns heading;
		private final ItemFormatter formatter;
		private boolean includeAll;
		private NameFormat names;

		NameColumn(CourseColumns heading, ItemFormatter formatter) {
			this.heading = heading;
			this.formatter = formatter;
		}

		/**
		 * This changes this column and returns it, so chained calls configure one shared instance.
		 */
		public NameColumn withIncludeAll(boolean includeAll) {
			this.includeAll = includeAll;
			return this;
		}

		public NameColumn withDisplayOptions(NameFormat names) {
			this.names = names;
			return this;
		}

		@Override
		public String render(ViewContext context, ScoreTally t) {
			String name = formatter.format(new AttributeSummary<String>(t.getCode(), t.getTitle()), names);
			// The code is appended only with includeAll and a non-null code. For example, name
			// "Safety" with code "S1" gives "Safety (S1)".
			return includeAll && t.getCode() != null ? name + " (" + t.getCode() + ")" : name;
		}

		@Override
		public String render(ViewContext context) {
			// The heading is that of the column this one was made from.
			return heading.render(context);
		}
	}
}
