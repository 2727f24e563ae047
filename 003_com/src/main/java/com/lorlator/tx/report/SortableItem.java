/*
 * Holds a string key with a mutable rank and a count that starts at 1, ordered by key alone.
 */
package com.lorlator.tx.report;

final class SortableItem 
implements Comparable<SortableItem> {
	
	int rank;
	int count;
	final String key;
	
	final ReportR317 report;
	
	public SortableItem(ReportR317 report, String key, int rank) {
		
		this.report = report;
		
		this.count = 1;
		this.key = key; 
		this.rank = rank;
		
	}
	
	@Override
	public int compareTo(SortableItem other) {
		// Rank and count are ignored here, so items with equal keys compare as 0.
		return key.compareTo(other.key);
	}
}
