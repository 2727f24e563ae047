/*
 * Immutable pair of an integer count and a float ratio; EMPTY holds zero for both.
 */
package com.lorlator.appl.allocation;

public final class CountAndRatio {
    public static final CountAndRatio EMPTY = new CountAndRatio(0, 0);
    
	public final int count;
	public final float ratio;
	
	public CountAndRatio(int count, float ratio) {
		this.count = count;
		this.ratio = ratio;
	}
}
