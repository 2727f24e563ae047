/*
 * Indexes order lines on two levels: first by the line's code, then by key inside a
 * CourseGroupIndex. add creates the code's index on first use, so a CatalogContext root must reach
 * a code and key pair before any catalog line for it. Lookups and removals tolerate unknown codes,
 * and renameGroup moves the index held under a fixed name to a user's id.
 */
package com.lorlator.order;

import com.lorlator.appl.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class OrderRegistry implements Serializable
{
	private static final long serialVersionUID = 7960699073274913217L;
	private final Map<String, CourseGroupIndex> orderGroups = new HashMap<String, CourseGroupIndex>();
	private static final String groupName = decode("".toCharArray());

	// Decodes an obfuscated string constant.
	private static String decode(char[] chars)
	{
		int index = 0;
		do
		{
			final int mask;
			switch(index % 7)
			{
				case 0:
					mask = 191;
					break;
				case 1:
					mask = 184;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 242;
					break;
				case 4:
					mask = 184;
					break;
				case 5:
					mask = 157;
					break;
				default:
					mask = 243;
					break;
			}
			chars[index] = (char) (chars[index] ^ (140 ^ mask));
			index++;
		}
		while(index < chars.length);
		return new String(chars).intern();
	}

	Map<String, CourseGroupIndex> getGroups()
	{
		return orderGroups;
	}

	/**
	 * If nothing is stored under the fixed name, the user id is mapped to null.
	 */
	final void renameGroup(User userDocument)
	{
		final CourseGroupIndex group = orderGroups.get(groupName);
		orderGroups.remove(groupName);
		orderGroups.put(userDocument.getId(), group);
	}

	final boolean add(OrderItem entry)
	{
		if(orderGroups.get(entry.getCode()) == null)
			orderGroups.put(entry.getCode(), new CourseGroupIndex());
		return orderGroups.get(entry.getCode()).add(entry);
	}

	final boolean hasEntry(String key, String course)
	{
		return orderGroups.get(key) != null && orderGroups.get(key).getGroup(course) != null;
	}

	final List<OrderItem> getAllNodes()
	{
		// When getTypes returns null, only the first code's index in map iteration order is
		// collected.
		final int[] is = ConditionTypeMap.getTypes();
		final List<OrderItem> nodes = new ArrayList<OrderItem>();
		final Iterator<CourseGroupIndex> iterator = orderGroups.values().iterator();
		while(iterator.hasNext())
		{
			nodes.addAll(iterator.next().getAllNodes());
			if(is == null)
				break;
		}
		return nodes;
	}

	final List<OrderItem> getNodesOf(String key)
	{
		final List<OrderItem> nodes = new ArrayList<OrderItem>();
		if(orderGroups.get(key) != null)
			nodes.addAll(orderGroups.get(key).getAllNodes());
		return nodes;
	}

	final void clear()
	{
		orderGroups.clear();
	}

	/**
	 * Only the course's tree is dropped; the code's index stays, even if it becomes empty.
	 */
	final void removeEntry(String key, String course)
	{
		if(orderGroups.get(key) == null)
			return;
		orderGroups.get(key).getGroups().remove(course);
	}
}
