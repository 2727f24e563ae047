package com.lorlator.appl.course;

import java.io.Serializable;

/**
 * An entry of a learner's course tree: the course item built from a transcript entry, whether it
 * is enabled (available to the learner), and the entry it is nested under, if any.
 */
public class ItemWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Course item;
	private final boolean enabled;
	private final ItemWrapper parent;

	/**
	 * The given item is kept and changed in place: a missing owner key is filled in on it.
	 */
	public ItemWrapper(final Course item, final boolean enabled, final ItemWrapper parent) {
		this.item = item;
		this.enabled = enabled;
		this.parent = parent;
		// the tree finds its entries by their owner key: the key (code) of the entry's transcript record
		if (item.ownerKey == null) {
			// An owner key already set is kept; only a missing one falls back to the item's own
			// key.
			item.ownerKey = item.getKey();
		}
	}

	public static Course getItem(final ItemWrapper wrapper) {
		return wrapper.item;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ItemWrapper getParent() {
		return parent;
	}
}
