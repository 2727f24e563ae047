package com.lorlator.filter;

/**
 * The shared id filters.
 */
public final class IdFilters {

	/** Lets no id pass. */
	public static final IdFilter NONE = new IdFilter() {
		// Holds no state, so one instance serves every caller.
		@Override
		public boolean accepts(int id) {
			return false;
		}
	};

	private IdFilters() {
	}
}
