/*
 * Indexes one cart section's item groups by id: catalog heads open groups, and options join the
 * group with their id.
 */
package com.lorlator.cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupIndex
	implements Serializable {

	private static final long serialVersionUID = 2193957880485796221L;
	
	final Map<String, ItemGroup> groups = new HashMap<String, ItemGroup>();

	
	/**
	 * A head replaces any group under its id and loses that group's options; any other item is
	 * cast to Option2.
	 */
	final boolean add(Item2 item) {
		if (item instanceof CatalogSource) {
			ItemGroup group = new ItemGroup((CatalogSource)item);
			groups.put(item.getId(), group);
			return true;
		}
		else {
			ItemGroup group = groups.get(
				item.getId());
			return group.addOption(
				(Option2)item);
		}
	}
	
	final ItemGroup getGroup(String key) {
		return groups.get(key);
	}
	
	/**
	 * Stops after the first group whenever Checkout.getFlags() returns non-null.
	 */
	final List<Item2> getItems() {
		int[] c = Checkout.getFlags();
		List<Item2> result = new ArrayList<Item2>();
		for (ItemGroup group : groups.values()) {
			result.addAll(group.getItems());
			if (c != null) break;
		}
		return result;
	}
	
}
