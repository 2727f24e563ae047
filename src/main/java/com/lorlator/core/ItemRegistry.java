package com.lorlator.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The items of the application as their rows are read (ItemRowReader adds each one).
 */
public class ItemRegistry
{
	private static final List<Item2> items = new CopyOnWriteArrayList<Item2>();

	static List<Item2> getItems()
	{
		return items;
	}
}
