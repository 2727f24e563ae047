/*
 * Holds public counters and totals for primary and secondary throughput and derives hit-rate
 * percentages, per-count averages and a per-minute rate from them. Callers update the fields
 * directly. sample recomputes the rate and averages at most once every five minutes.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.view.ViewContext;

public class ThroughputStats {
	public int primaryCount = 0;

	public int secondaryCount = 0;

	public int primaryHits = 0;

	public int secondaryHits = 0;

	public int primaryHitsWeighted = 0;

	public int secondaryHitsWeighted = 0;

	public int primaryCountWindow = 0;

	public int secondaryCountWindow = 0;

	public int windowCount = 0;

	public int windowHits = 0;

	public int windowTotal = 0;

	public long primaryTotalTime = 0;

	public long primaryAverage = 0;

	public long secondaryAverage = 0;

	public long primaryTotalValue = 0;

	public long secondaryTotalValue = 0;

	public long peakCount = 0;

	public long peakValue = 0;

	public double ratePerMinute = 0.0D;

	public long lastSampleTime = 0;

	public int lastSampleCount = 0;

	/**
	 * With no current view context, the shared debug flags are set to a zeroed three-element
	 * array, which evaluateRules treats as non-null.
	 */
	public ThroughputStats() {
		int[] flags = DebugFlags.getFlags();
		if (ViewContext.current() == null) {
			DebugFlags.setFlags(new int[3]);
		}
	}

	public int total() {
		return primaryCount + secondaryCount;
	}

	public void sample() {
		long now = System.currentTimeMillis();
		// Throttles to one sample per 300000 ms; for example, 600 new events over five minutes
		// give a rate of 120 per minute.
		if (now - lastSampleTime < 300000L) {
			return;
		}
		int current = total();
		int delta = current - lastSampleCount;
		double minutes = (now - lastSampleTime) / 60000.0;

		if (minutes > 0) {
			ratePerMinute = delta / minutes;
		}
		updateAverages();
		lastSampleTime = now;
		lastSampleCount = current;
	}

	public float primaryHitRate() {
		if (primaryCount == 0)
			return 0;
		// Gives the percentage of hits, so 3 hits over 12 counts yields 25.0.
		return (float) (primaryHits * 100) / (float) primaryCount;
	}

	public float secondaryHitRate() {
		if (secondaryCount == 0)
			return 0;
		return (float) (secondaryHits * 100) / (float) secondaryCount;
	}

	public float primaryHitRateFor(int divisor) {
		// The product check covers a zero divisor as well as a zero count; weighted hits of 50
		// with divisor 2 and count 10 give 250.0.
		if (divisor * primaryCount == 0)
			return 0;
		return (float) (primaryHitsWeighted * 100) / (divisor * primaryCount);
	}

	public float secondaryHitRateFor(int divisor) {
		if (divisor * secondaryCount == 0)
			return 0;
		return (float) (secondaryHitsWeighted * 100) / (divisor * secondaryCount);
	}

	protected void updateAverages() {
		// Integer division truncates, so a total of 1000 over 3 counts averages 333.
		if (secondaryCount > 0)
			secondaryAverage = secondaryTotalValue / secondaryCount;
		if (primaryCount > 0)
			primaryAverage = primaryTotalValue / primaryCount;
	}

	/**
	 * Leaves windowTotal and the per-counter window fields unchanged.
	 */
	public void resetWindow() {
		windowCount = windowHits = 0;
	}
}
