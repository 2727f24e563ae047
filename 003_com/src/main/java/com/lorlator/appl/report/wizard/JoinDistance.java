package com.lorlator.appl.report.wizard;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

/**
 * Holds the join path between a source table and some other table.  This is
 * used to determine the shortest join path.
 */
class JoinDistance {
	/**
	 * The empty path stands for "no join exists"; it reports Integer.MAX_VALUE as its distance.
	 */
	static final JoinDistance EMPTY = new JoinDistance(null);

	private final ImmutableList<ReportTable> tables;

	private JoinDistance(ImmutableList<ReportTable> tables) {
		this.tables = tables;
	}

	boolean hasTables() {
		return tables != null;
	}

	static JoinDistance fromTable(ReportTable table) {
		return new JoinDistance(ImmutableList.of(table));
	}

	static JoinDistance fromTablePair(ReportTable first, ReportTable second) {
		return new JoinDistance(ImmutableList.of(first, second));
	}

	static JoinDistance prependTable(ReportTable table, JoinDistance distance) {
		return new JoinDistance(ImmutableList.copyOf(Iterables.concat(
				ImmutableList.of(table),
				distance.tables)));
	}

	/**
	 * An empty path never wins; any path beats an empty one; otherwise the shorter path wins.
	 */
	boolean isPreferredOver(JoinDistance rhs) {

		if (!hasTables()) {
			return false;
		} else if (!rhs.hasTables()) {
			return true;
		} else {
			if (getDistance() < rhs.getDistance()) {
				return true;
			} else if (getDistance() == rhs.getDistance()) {
				// All things being equal, we want the first table path that is sorted earliest
				for (int i = 0; i < tables.size(); ++i) {
					// Equal distances mean equal list sizes, so indexing rhs with this path's
					// index stays in range; ties break on the first differing table id.
					int compare = tables.get(i).getId().compareTo(rhs.tables.get(i).getId());

					if (compare < 0) {
						return true;
					} else if (compare > 0) {
						return false;
					}
				}

				// Equal distances and equal table order: not preferred.
				return false;
			} else {
				return false;
			}
		}
	}

	ImmutableList<ReportTable> getTables() {
		return tables;
	}

	// Returns min(actual distance, logThreshold)
	public int limitTo(int logThreshold) {
		// For example a three-table path limited to 2 yields 2, and an empty path yields the
		// threshold.
		return Math.min(getDistance(), logThreshold);
	}

	// Return the "distance" or length of the join path, or Integer.MAX_VALUE if there is none
	public int getDistance() {
		return hasTables() ? getTables().size() : Integer.MAX_VALUE;
	}
}
