/*
 * Groups one code's order lines by key; each tree holds a CatalogContext root and the catalog
 * lines added after it.
 */
package com.lorlator.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CourseGroupIndex implements Serializable
{
	private static final long serialVersionUID = 2193957880485796221L;
	private final Map<String, OrderTree> groups = new HashMap<String, OrderTree>();

	Map<String, OrderTree> getGroups()
	{
		return groups;
	}

	/**
	 * A CatalogContext replaces any tree under its key. Other entries must be CatalogOrderItems
	 * whose key already has a tree.
	 */
	final boolean add(OrderItem entry)
	{
		if(entry instanceof CatalogContext)
		{
			groups.put(entry.getKey(), new OrderTree((CatalogContext) entry));
			return true;
		}
		else
			return groups.get(entry.getKey()).addItem((CatalogOrderItem) entry);
	}

	final OrderTree getGroup(String group)
	{
		return groups.get(group);
	}

	final List<OrderItem> getAllNodes()
	{
		final List<OrderItem> nodes = new ArrayList<OrderItem>();
		// If getTypes returns null, only the first tree in map iteration order is collected.
		final int[] types = ConditionTypeMap.getTypes();
		for(final OrderTree group : groups.values())
		{
			nodes.addAll(group.getAllNodes());
			if(types == null)
				break;
		}
		return nodes;
	}
}
