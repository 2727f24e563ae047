package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;

/**
 * Holds for a node of a {@link TreeIndex} when its item, or an item below it, has the key as its
 * code.
 */
final class NodeKeyMatcher<S extends NamedItem> implements Function<TreeNode<S>, Boolean> {

	final TreeIndex<S> owner;
	final String key;

	NodeKeyMatcher(TreeIndex<S> owner, String key, Object marker) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public Boolean apply(TreeNode<S> node) {
		return containsInTree(node);
	}

	private boolean containsInTree(TreeNode<S> node) {
		if (key.equals(node.value.getCode())) {
			return true;
		}
		for (TreeNode<S> child : node.children) {
			if (containsInTree(child)) {
				return true;
			}
		}
		return false;
	}
}
