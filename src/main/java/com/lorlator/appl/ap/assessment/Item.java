package com.lorlator.appl.ap.assessment;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;

/**
 * One item of an assessment as read from its rows: its place, key, rank, weight, ratio and type;
 * a timed item also has the time it ends, an enriched one the code and number paired with its key
 * and the groups of that code.
 */
public final class Item {

	public final int index;

	public final String key;

	public final int rank;

	public final float weight;

	public final float ratio;

	public final int type;

	public final Timestamp endTime;

	public final String code;

	public final int number;

	public final Collection<String> groups;

	public Item(int index, String key, int rank, float weight, float ratio, int type) {
		// Leaves the item untimed: no end time, and number 0.
		this(index, key, rank, weight, ratio, type, null, 0);
	}

	public Item(int index, String key, int rank, float weight, float ratio, int type, Timestamp endTime, int number) {
		// No code is set, and groups gets an empty list rather than null.
		this(index, key, rank, weight, ratio, type, endTime, null, number, Collections.<String>emptyList());
	}

	public Item(int index, String key, int rank, float weight, float ratio, int type, Timestamp endTime, String code,
			int number, Collection<String> groups) {
		this.index = index;
		this.key = key;
		this.rank = rank;
		this.weight = weight;
		this.ratio = ratio;
		this.type = type;
		this.endTime = endTime;
		this.code = code;
		this.number = number;
		// The groups collection is kept as passed and not copied, so later changes to it show
		// here.
		this.groups = groups;
	}
}
