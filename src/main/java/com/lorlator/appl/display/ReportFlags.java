package com.lorlator.appl.display;

/**
 * What the resource planner shows: the schedule of facilities, of training resources or of
 * instructors (searched for and picked), or the instructors' own integrated schedule, which has no
 * search; every view has its toolbar.
 */
public enum ReportFlags {

	FACILITY(true),
	TRAINING_RESOURCE(true),
	INSTRUCTOR(true),
	/**
	 * This is the only view without a search; a new view needs its own flag.
	 */
	INTEGRATED_INSTRUCTOR(false);

	private final boolean searchable;

	ReportFlags(final boolean searchable) {
		this.searchable = searchable;
	}

	/** Whether the view searches for the resources it shows. */
	public boolean isSearchable() {
		return searchable;
	}

	/** Whether the view has its toolbar. */
	public boolean hasToolbar() {
		// The answer is the same for every view, whatever its search flag.
		return true;
	}
}
