package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;

/**
 * Holds for a node of a {@link TreeIndex} when its item, or an item below it, has the key as its
 * code or its reference code.
 */
class KeyMatcher<S extends NamedItem> implements Function<TreeNode<S>, Boolean> {

	final TreeIndex<S> owner;
	final String key;

	KeyMatcher(TreeIndex<S> owner, String key, Object marker) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public Boolean apply(TreeNode<S> node) {
		return matchesInTree(node);
	}

	/**
	 * Depth first: the node's own item is tested before its children, and the first match ends the
	 * walk.
	 */
	private boolean matchesInTree(TreeNode<S> node) {
		if (matches(node.value)) {
			return true;
		}
		for (TreeNode<S> child : node.children) {
			if (matchesInTree(child)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the item itself has the key as its code or its reference code. */
	boolean matches(S item) {
		// The key goes first, so a null code or reference code just fails to match; the key itself
		// must not be null.
		return key.equals(item.getCode()) || key.equals(item.getReferenceCode());
	}
}
