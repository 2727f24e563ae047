package com.lorlator.tree;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node under the name the record-building callers give it: its value is also its node.
 *
 * @param <T> the values held
 */
public class RecordSource<T> extends TreeNode<T> {

	/** The node's value. */
	public final T node;

	public RecordSource(T node, List<? extends TreeNode<T>> children) {
		// Copies into a new list so that a list of a TreeNode subtype fits. Null stays null, which
		// anyMatch takes as a leaf.
		super(node, children == null ? null : new ArrayList<TreeNode<T>>(children));
		this.node = node;
	}

	/**
	 * The function from a node to its value.
	 */
	public static <T> Function<TreeNode<T>, T> nodeFunction() {
		// The same function as TreeNode.valueFunction, since node always equals value.
		return valueFunction();
	}
}
