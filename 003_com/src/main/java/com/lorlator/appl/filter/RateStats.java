/*
 * Accumulates counts, hits and durations for a primary and a secondary group. From these it
 * derives hit percentages, average durations per group and a per-minute rate of growth in the
 * total. refreshRate is the only place where averages and the rate are recomputed, and subclasses
 * widen it by overriding getTotal and computeAverages. resetWindow clears only the window
 * counters.
 */
package com.lorlator.appl.filter;

import com.lorlator.view.ViewContext;

public class RateStats {
    public int primaryCount = 0;
    public int secondaryCount = 0;
    public int primaryHits = 0;
    public int secondaryHits = 0;
    public int primaryWeightedHits = 0;
    public int secondaryWeightedHits = 0;
    public int tertiaryCount = 0;
    public int tertiaryHits = 0;
    public int windowCount;
    public int windowTotal;
    public int batchSize;
    public long primaryTime;
    public long primaryAverage;
    public long secondaryAverage;
    public long primaryDuration;
    public long secondaryDuration;
    public long totalDuration;
    public long lastDuration;
    public double ratePerMinute;
    public long lastUpdateTime;
    public int lastTotal;

    public RateStats() {
        ViewContext[] viewContexts = ArrayHolder.get();
        this.windowCount = 0;
        this.windowTotal = 0;
        this.batchSize = 0;
        this.primaryTime = 0L;
        this.primaryAverage = 0L;
        this.secondaryAverage = 0L;
        this.primaryDuration = 0L;
        this.secondaryDuration = 0L;
        this.totalDuration = 0L;
        this.lastDuration = 0L;
        this.ratePerMinute = 0.0D;
        // With lastUpdateTime at zero, the first refreshRate call always passes the five-minute
        // check and measures its rate from the epoch.
        this.lastUpdateTime = 0L;
        ViewContext[] viewContextsCopy = viewContexts;
        this.lastTotal = 0;
        if(ViewContext.getCurrent() != null) {
            ArrayHolder.set(new ViewContext[4]);
        }

    }

    public int getTotal() {
        return this.primaryCount + this.secondaryCount;
    }

    public void refreshRate() {
        long now = System.currentTimeMillis();
        // recomputed at most once every five minutes
        if(now - this.lastUpdateTime >= 300000L) {
            int total = this.getTotal();
            // The rate is the growth since the last snapshot: a total of 50 against a lastTotal of
            // 20 over ten minutes gives 3.0 per minute.
            int delta = total - this.lastTotal;
            double minutes = (now - this.lastUpdateTime) / 60000.0D;
            if(minutes > 0.0D) {
                this.ratePerMinute = delta / minutes;
            }

            this.computeAverages();
            this.lastUpdateTime = now;
            this.lastTotal = total;
        }
    }

    public float getPrimaryRate() {
        // Gives the percent of hits, or zero when nothing was counted; 3 hits out of 4 give 75.0.
        return this.primaryCount == 0?0.0F:((float)(this.primaryHits * 100) / (float)this.primaryCount);
    }

    public float getSecondaryRate() {
        return this.secondaryCount == 0?0.0F:((float)(this.secondaryHits * 100) / (float)this.secondaryCount);
    }

    public float getPrimaryRateFor(int weight) {
        // Weighted hits are measured against weight times count: 6 weighted hits with weight 2 and
        // count 4 give 600 / 8 = 75.0. A weight of 0 yields 0.
        int denominator = weight * this.primaryCount;
        return denominator == 0?0.0F:((float)(this.primaryWeightedHits * 100) / (float)denominator);
    }

    public float getSecondaryRateFor(int weight) {
        int denominator = weight * this.secondaryCount;
        return denominator == 0?0.0F:((float)(this.secondaryWeightedHits * 100) / (float)denominator);
    }

    /**
     * A group with no count keeps its previous average, since the division is skipped.
     */
    protected void computeAverages() {
        if(this.secondaryCount > 0) {
            this.secondaryAverage = this.secondaryDuration / this.secondaryCount;
        }

        if(this.primaryCount > 0) {
            this.primaryAverage = this.primaryDuration / this.primaryCount;
        }

    }

    public void resetWindow() {
        this.windowTotal = 0;
        this.windowCount = 0;
    }
}
