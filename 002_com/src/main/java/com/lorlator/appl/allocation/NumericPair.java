/*
 * Immutable pair of a count and a rate; EMPTY holds zero for both.
 */
package com.lorlator.appl.allocation;

public final class NumericPair {
    public NumericPair(int count, float rate) {
        this.count = count;
        this.rate = rate;
    }

    public static final NumericPair EMPTY = new NumericPair(0, 0.0F);
    public final int count;
    public final float rate;
}
