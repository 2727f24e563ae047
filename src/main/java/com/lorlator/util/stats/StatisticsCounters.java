package com.lorlator.util.stats;

import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * Counters of timed executions (of a transaction, task or command): how many ran, their total
 * and longest time, how many fell into each of four duration ranges, and when the last ended.
 * Instances are immutable; a sample gives a new instance.
 */
public final class StatisticsCounters implements Serializable {

	private static final long serialVersionUID = 4406125815307755341L;

	/** Upper limits (milliseconds) of the first three duration ranges; the fourth is open. */
	public static final long[] DEFAULT_BUCKET = { 1000L, 5000L, 30000L };

	/**
	 * Every counter is zero. A first sample with a non-negative stop therefore sets lastTime to
	 * that stop.
	 */
	public static final StatisticsCounters EMPTY = new StatisticsCounters(0, 0L, 0L, 0, 0, 0, 0, 0L);

	/**
	 * The same instance as EMPTY, not a copy.
	 */
	public static final StatisticsCounters DEFAULT = EMPTY;

	public final int count;
	public final long total;
	public final long max;
	public final int firstRangeCount;
	public final int secondRangeCount;
	public final int thirdRangeCount;
	public final int fourthRangeCount;
	public final long lastTime;

	public StatisticsCounters(final int count, final long total, final long max, final int firstRangeCount, final int secondRangeCount,
			final int thirdRangeCount, final int fourthRangeCount, final long lastTime) {
		this.count = count;
		this.total = total;
		this.max = max;
		this.firstRangeCount = firstRangeCount;
		this.secondRangeCount = secondRangeCount;
		this.thirdRangeCount = thirdRangeCount;
		this.fourthRangeCount = fourthRangeCount;
		this.lastTime = lastTime;
	}

	/** Counters of one execution. */
	public static StatisticsCounters ofSample(final long duration, final long stop, final long[] bucket, final Optional<?> source,
			final Optional<?> detail) {
		return EMPTY.withSample(duration, stop, bucket, source, detail);
	}

	/**
	 * These counters with one more execution of the given duration (ms), ended at {@code stop}
	 * (ms since the epoch), counted in the range of {@code bucket} it falls into. The source and
	 * detail of a sample are not counted.
	 */
	public StatisticsCounters withSample(final long duration, final long stop, final long[] bucket, final Optional<?> source,
			final Optional<?> detail) {
		// Upper limits are exclusive, and negative durations fall in the first range. With
		// DEFAULT_BUCKET, 999 gives range 0, 4999 gives 1, 5000 gives 2 and 30000 gives 3. Only as
		// many limits are read as the comparison needs, so a duration of 30000 reads all three.
		final int range = duration < bucket[0] ? 0 : duration < bucket[1] ? 1 : duration < bucket[2] ? 2 : 3;
		// lastTime keeps the latest end, so a sample that ends earlier than one already counted
		// leaves lastTime as it is. max works the same way for durations.
		return new StatisticsCounters(count + 1, total + duration, Math.max(max, duration), firstRangeCount + (range == 0 ? 1 : 0),
				secondRangeCount + (range == 1 ? 1 : 0), thirdRangeCount + (range == 2 ? 1 : 0), fourthRangeCount + (range == 3 ? 1 : 0),
				Math.max(lastTime, stop));
	}

	/** The total time of all executions, in milliseconds. */
	public long getElapsedTime() {
		return total;
	}
}
