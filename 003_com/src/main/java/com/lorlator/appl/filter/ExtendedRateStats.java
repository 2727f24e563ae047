/*
 * Extends RateStats with a third counter group. Its count joins the total that refreshRate
 * measures, and its average is computed alongside the other two groups.
 */
package com.lorlator.appl.filter;

public final class ExtendedRateStats extends RateStats {
    public int extraCount = 0;
    public int extraHits = 0;
    public long extraValue = 0L;
    public long extraAverage = 0L;
    public long extraTotal = 0L;

    @Override
    public int getTotal() {
        return this.primaryCount + this.secondaryCount + this.extraCount;
    }

    @Override
    protected void computeAverages() {
        if(this.secondaryCount > 0) {
            this.secondaryAverage = this.secondaryDuration / this.secondaryCount;
        }

        if(this.primaryCount > 0) {
            this.primaryAverage = this.primaryDuration / this.primaryCount;
        }

        if(this.extraCount > 0) {
            // Integer division truncates, so an extraValue of 1000 over an extraCount of 3 gives
            // 333.
            this.extraAverage = this.extraValue / this.extraCount;
        }

    }
}
