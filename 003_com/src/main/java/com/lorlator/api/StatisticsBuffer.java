/*
 * Collects RecordStatistic entries behind an enabled flag; addStatistic appends whatever the flag
 * says, so callers check isEnabled first. The default copy-on-write list tolerates concurrent adds
 * and iteration; setStatistics may replace it with any list.
 */
package com.lorlator.api;

import com.google.common.collect.Lists;
import com.lorlator.tx.statistics.RecordStatistic;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsBuffer {
	
	private AtomicBoolean enabled = new AtomicBoolean(false);
	
	private List<RecordStatistic> statistics = Lists.newCopyOnWriteArrayList();
	
	public boolean isEnabled() {
		return enabled.get();
	}
	
	public void setEnabled(boolean value) {
		enabled.set(value);
	}
	
	public void setStatistics(List<RecordStatistic> statistics) {
		this.statistics = statistics;
	}
	
	public List<RecordStatistic> getStatistics() {
		return statistics;
	}
	
	public void addStatistic(RecordStatistic statistic) {
		this.statistics.add(statistic);
	}
	
}
