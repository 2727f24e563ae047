package com.lorlator.dao.progress;

/**
 * The kind of node of a progress tree.
 */
public enum NodeKind {
	/**
	 * Only two kinds here: unlike ModuleLevel, a node has no substitute kind.
	 */
	TOP_LEVEL,
	SUBMODULE
}
