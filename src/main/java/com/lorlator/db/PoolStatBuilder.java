package com.lorlator.db;

/**
 * Builds the pool statistics of one server.
 */
public class PoolStatBuilder {

	private long timestamp;
	private int count;

	/** When the statistics were taken, in milliseconds since the epoch. */
	public PoolStatBuilder timestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	/** How many connections the pool holds. */
	public PoolStatBuilder count(int count) {
		this.count = count;
		return this;
	}

	/**
	 * Fields never set go in as 0.
	 */
	PoolStat build() {
		return new PoolStat(timestamp, count);
	}
}
