package com.lorlator.appl.allocation;

import com.lorlator.util.DateRange;

/**
 * An item that covers a range (of dates or times), either end of which may be open.
 * @param <T> the type of the range's ends
 */
public interface HasInterval<T extends Comparable<? super T>> {
	/**
	 * Either end of the returned range may be open.
	 */
	DateRange<T> getRange();
}
