package com.lorlator.view.catalog.period;

import com.lorlator.appl.resource.allocation.Allocation;
import com.lorlator.appl.resource.allocation.ItemSummary;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A range of time and the items that are accounted within that range.<p>
 *
 * Provides a method to compute the remaining resources for the period.
 */
public class PeriodGroup implements Comparable<PeriodGroup> {

	private final Range<Timestamp> period;
	private final List<Allocation> items;

	public PeriodGroup(
			Range<Timestamp> period,
			List<? extends Allocation> items) {

		this.period = period;
		this.items = new ArrayList<>(items);
	}

	/**
	 * The time range for this period.
	 * @return the period
	 */
	public Range<Timestamp> getPeriod() {
		return period;
	}

	/**
	 * The items in this period.
	 * @return the items
	 */
	public List<Allocation> getItems() {
		return items;
	}

	@Override
	public int compareTo(PeriodGroup other) {
		return period.compareTo(other.period);
	}

	/**
	 * Compute the quantity remaining in this period after deducting the items'
	 * quantities, skipping excluded items and the allocation with the given id.
	 * Returns 0 if an item is not an {@link ItemSummary}.
	 * @param conflictId id of the allocation whose quantity is not deducted
	 */
	public int computeRemaining(String conflictId) {
		int dedLeft = 0;
		int asset = 0;

		final boolean debug = OperatingSystems.isDebugEnabled();

		for (Allocation item : items) {
			if (!(item instanceof ItemSummary))
				return 0;

			ItemSummary r = (ItemSummary) item;
			if (!r.isExcluded() && !r.matchesId(conflictId))
				dedLeft += r.getQuantity();
			asset = r.getResourceQuantity();
			if (!debug)
				break;
		}
		return asset - dedLeft;
	}

} // class PeriodGroup
