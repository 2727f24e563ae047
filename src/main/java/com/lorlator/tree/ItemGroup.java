package com.lorlator.tree;

import com.google.common.base.Function;

import java.util.List;

/**
 * A node of a tree of items: the item and the groups of its children, in order. The children list
 * is kept as given.
 *
 * @param <T> the item type
 */
public class ItemGroup<T> {

	public final T item;
	public final List<ItemGroup<T>> children;

	public ItemGroup(T item, List<ItemGroup<T>> children) {
		this.item = item;
		// Kept as given, not copied, so later changes to the list show in the tree. It must not be
		// null, since matches walks it.
		this.children = children;
	}

	/**
	 * The function from a group to its item.
	 */
	public static <T> Function<ItemGroup<T>, T> valueFunction() {
		return new Function<ItemGroup<T>, T>() {
			@Override
			public T apply(ItemGroup<T> group) {
				return group.item;
			}
		};
	}

	/**
	 * Whether the test holds for this group or for any group below it.
	 */
	public boolean matches(Function<ItemGroup<T>, Boolean> test) {
		// A test returning null counts as false. The search is depth-first, tests the node before
		// its children, and stops at the first match.
		if (Boolean.TRUE.equals(test.apply(this))) {
			return true;
		}
		for (ItemGroup<T> child : children) {
			if (child.matches(test)) {
				return true;
			}
		}
		return false;
	}
}
