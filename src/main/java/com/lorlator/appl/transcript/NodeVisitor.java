package com.lorlator.appl.transcript;

import com.lorlator.tree.TreeNode;

/**
 * Visits the nodes of a tree walk.
 *
 * @param <S> the values of the tree's nodes
 */
public interface NodeVisitor<S> {

	/**
	 * Visits one node. In a walk from the top the answer says whether to go down into the node's
	 * children; in a walk from the bottom it says whether to stop.
	 */
	boolean visit(TreeNode<S> node);
}
