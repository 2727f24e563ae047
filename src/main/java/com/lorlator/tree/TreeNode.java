package com.lorlator.tree;

import com.google.common.base.Function;

import java.util.List;

/**
 * A node of a tree: its value and its child nodes. A node without a value stands for a parent
 * named before it was declared.
 *
 * @param <T> the values held
 */
public class TreeNode<T> {

	/** The node's value. */
	public final T value;

	/** The node's value, as the entry it stands for. */
	public final T entry;

	/** The node's value, as the item it stands for. */
	public final T item;

	/** The node's value, as the item a link to it carries. */
	public final T itemIdParam;

	/** The child nodes. */
	public final List<TreeNode<T>> children;

	public TreeNode(T value, List<TreeNode<T>> children) {
		this.value = value;
		// The four value fields always hold the same object. They are names for different callers
		// and are never set apart.
		this.entry = value;
		this.item = value;
		this.itemIdParam = value;
		// Kept as given, not copied. May be null.
		this.children = children;
	}

	/**
	 * @return whether the test holds for this node
	 */
	public boolean matches(Function<? super TreeNode<T>, Boolean> test) {
		// A test returning null counts as no match.
		return Boolean.TRUE.equals(test.apply(this));
	}

	/**
	 * @return whether the test holds for this node or any node below it
	 */
	public boolean anyMatch(Function<? super TreeNode<T>, Boolean> test) {
		// Depth-first, testing this node before its children, and stopping at the first match.
		if (matches(test)) {
			return true;
		}
		// Null children (RecordSource passes a null on) mean a leaf.
		if (this.children != null) {
			for (TreeNode<T> child : this.children) {
				if (child.anyMatch(test)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The function from a node to its value.
	 */
	public static <T> Function<TreeNode<T>, T> valueFunction() {
		return new Function<TreeNode<T>, T>() {
			@Override
			public T apply(TreeNode<T> node) {
				return node.value;
			}
		};
	}
}
