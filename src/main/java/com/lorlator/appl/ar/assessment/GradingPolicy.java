package com.lorlator.appl.ar.assessment;

/**
 * A question of an exam's question tree: its id, its level in the tree and the id of the
 * question it sits under (-1 at the top level).
 */
public class GradingPolicy {

	private final int id;
	private final int level;
	/**
	 * Other entries' ids are compared against this to rebuild the tree; -1 stands for no parent.
	 */
	private final int parentId;

	public GradingPolicy(final int id, final int level, final int parentId) {
		this.id = id;
		this.level = level;
		this.parentId = parentId;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public int getParentId() {
		return parentId;
	}
}
