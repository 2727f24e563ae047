/*
 * Pairs a start and an end LocalizedValue, with package-visible fields beside the getters.
 */
package com.lorlator.cart;

import com.lorlator.util.LocalizedValue;

public class Range {

	LocalizedValue
		start,
		end;
	
	public Range(LocalizedValue start, LocalizedValue end) {
		super();
		this.start = start;
		this.end = end;
	}

	public LocalizedValue getStart() {
		return start;
	}

	public LocalizedValue getEnd() {
		return end;
	}
	
}
