package com.lorlator.appl.quiz;

import com.lorlator.core.ItemRegistry;
import com.lorlator.transaction.TransactionContext;

import java.util.List;

/**
 * A question pool as the item store reads it: its title and whether it is active.
 */
public class ItemRecord {

	private final String title;
	private final boolean active;

	public ItemRecord(final String title, final boolean active) {
		this.title = title;
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public boolean isActive() {
		return active;
	}

	/** Whether the deepest pool chosen on the registry's levels (1 to 3) is there and active. */
	public static boolean isReady(final TransactionContext context, final ItemRegistry registry) {
		// Goes from level 3 down. The first level with an id of 0 or more decides, even when that
		// pool is missing or inactive; shallower levels are not tried then. For example, levels
		// 1=5, 2=9, 3=-1 check pool 9 only.
		for (int level = 3; level >= 1; level--) {
			if (registry.get(level) >= 0) {
				final List<ItemRecord> records = ItemStore.SHARED.findById(context.getConnection(), String.valueOf(registry.get(level)));
				return !records.isEmpty() && records.get(0).isActive();
			}
		}
		// No level has a chosen pool.
		return false;
	}
}
