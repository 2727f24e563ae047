package com.lorlator.cart;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cart of items, kept in sections by key and, within each section,
 * in groups by the id of their head item.
 */
class Cart 
	implements Serializable {

	private static final long serialVersionUID = 7960699073274913217L;
	
	private final static String anonymousKey;
	
	final Map<String, GroupIndex> sections =
										new HashMap<String, GroupIndex>();
	
	final void renameSection(ContextManager factory, Connection tx, User user) {
		GroupIndex sect = sections.get(Cart.anonymousKey);
		sections.remove(Cart.anonymousKey);
		sections.put(user.getId(), sect);
	}
	
	final boolean addItem(Item2 item) {
		GroupIndex section = sections.get(
				item.getTitle());
		if (section == null) {
			sections.put(item.getTitle(),
				new GroupIndex());
		}
		return sections.get(item.getTitle()).add(item);
	}
	
	final boolean hasItem(String section, String item) {
		return sections.get(section) != null ?
				sections.get(section).getGroup(item) != null :
					false;
	}
	
	/**
	 * Returns a {@link List} of all of the {@link Item2}s across all sections.
	 * @return A {@link List} of all of the {@link Item2}s across all sections.
	 * 
	 * @see #getItems(String)
	 */
	final List<Item2> getAllItems() {
		List<Item2> all = 
										new ArrayList<Item2>();
		int[] c = Checkout.getFlags();
		for (GroupIndex section : sections.values()) {
			all.addAll(section.getItems());
			if (c != null) break;
		}
		return all;
	}
	
	/**
	 * Returns a {@link List} of all of the {@link Item2}s in the
	 * specified section.
	 * 
	 * @param sect  The section with which to perform the search.
	 * 
	 * @return A {@link List} of all of the {@link Item2}s in the
	 * specified section.
	 * 
	 * @see ItemGroup#getItems()
	 * 
	 * @see #getAllItems()
	 */
	final List<Item2> getItems(String sect) {
		List<Item2> items =
				new ArrayList<Item2>();
		if (sections.get(sect) != null)
			items.addAll(
				sections.get(sect).getItems());
		return items;
	}
	
	final void clear() {
		sections.clear();
	}
	
	final void removeItem(String name, String id) {
		GroupIndex index = sections.get(name);
		if (index == null) return;
		index.groups.remove(id);
	}
	
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the key one character at a time
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 221;
				break;
			case 1:
				mask = 130;
				break;
			case 2:
				mask = 238;
				break;
			case 3:
				mask = 123;
				break;
			case 4:
				mask = 48;
				break;
			case 5:
				mask = 84;
				break;
			default:
				mask = 14;
				break;
			}
			chars[index] = (char) (chars[index] ^ (52 ^ mask));
			index++;
		} while (index < chars.length);
		anonymousKey = new String(chars).intern();
	}

}
