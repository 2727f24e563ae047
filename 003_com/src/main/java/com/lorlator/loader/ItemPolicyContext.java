/*
 * Extends PolicyContext with a collection of items and a Guava Function that maps each item to a
 * name; the constructor stores both references directly.
 */
package com.lorlator.loader;

import com.google.common.base.Function;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;

import java.util.Collection;

public class ItemPolicyContext<T>  extends PolicyContext {

	private final Collection<T> items;
	
	private final Function<T, String> itemNamer;

	/**
	 * Goes through the flagged constructor, so the subject stays null.
	 */
	public ItemPolicyContext(ObjectType scope, boolean flagged, Collection<T> items, Function<T, String> itemNamer, PermittedObjectPool pool) {
		super(scope, flagged, pool);
		this.items = items;
		this.itemNamer = itemNamer;
	}

	public Collection<T> getItems() {
		return items;
	}
	
	public Function<T,String> getItemNamer() {
		return itemNamer;
	}

}
