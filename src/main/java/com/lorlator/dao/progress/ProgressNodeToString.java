package com.lorlator.dao.progress;

import com.google.common.base.Function;

/**
 * Extracts the parent code, e.g. for Guava ordering or indexing by parent.
 */
final class ProgressNodeToString implements Function<ProgressNode, String> {

	/**
	 * Gives the parent's code, not the node's own code.
	 */
	@Override
	public String apply(ProgressNode node) {
		// Throws on a null node.
		return node.getParentCode();
	}

}
