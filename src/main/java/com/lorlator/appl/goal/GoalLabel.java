package com.lorlator.appl.goal;

/**
 * How the kinds of goal are named on the pages, one goal or several, capitalised or in lower case.
 */
public enum GoalLabel {
	PERSONAL_GOAL("Personal goal", "Personal goals");

	private final String singular;
	private final String plural;

	GoalLabel(String singular, String plural) {
		this.singular = singular;
		this.plural = plural;
	}

	public String getSingularLabel(boolean lowercase) {
		// Lower case uses the default locale, so "Personal goals" becomes "personal goals".
		return lowercase ? singular.toLowerCase() : singular;
	}

	public String getPluralLabel(boolean lowercase) {
		return lowercase ? plural.toLowerCase() : plural;
	}
}
