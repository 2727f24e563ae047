package com.lorlator.custom.porsche.tx.manager.model;

/**
 * The tier of an award; a higher level is a higher tier.
 */
public class Counters {

	/**
	 * Any int is accepted; only the comparison order means anything.
	 */
	private final int level;

	public Counters(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
