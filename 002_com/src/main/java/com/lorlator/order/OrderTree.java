/*
 * Holds one CatalogContext root and the catalog lines grouped under it. getAllNodes lists the root
 * first and then the items in insertion order. createOrder hands the root the live item list, so
 * the order is built from the current lines.
 */
package com.lorlator.order;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OrderTree implements Serializable
{
	private static final long serialVersionUID = -8844193747740500941L;
	private final CatalogContext root;
	private final List<CatalogOrderItem> items = new ArrayList<CatalogOrderItem>();

	OrderTree(CatalogContext root)
	{
		this.root = root;
	}

	/**
	 * Matches by name, not by identity, and removes only the first line with the same name; a
	 * stored line with a null name throws.
	 */
	final void removeItem(CatalogOrderItem entry)
	{
		for(final Iterator<CatalogOrderItem> iterator = items.iterator(); iterator.hasNext();)
		{
			if(iterator.next().getName().equals(entry.getName()))
			{
				iterator.remove();
				return;
			}
		}
	}

	final boolean addItem(CatalogOrderItem item)
	{
		return items.add(item);
	}

	final CatalogContext getRoot()
	{
		return root;
	}

	/**
	 * Returns the internal list, so changes made by callers alter the tree.
	 */
	final List<CatalogOrderItem> getItems()
	{
		return items;
	}

	final List<OrderItem> getAllNodes()
	{
		final List<OrderItem> nodes = new ArrayList<OrderItem>();
		nodes.add(root);
		nodes.addAll(items);
		return nodes;
	}

	final ActionOutcome createOrder(Connection con, ContextManager transactionManager, String order, Integer course_id, boolean useSpecificRulesForUsers, boolean useItemNameInPrice, ActionOutcome context, SignatureContext signature)
			throws SQLException
	{
		return root.createOrder(con, transactionManager, order, course_id, useSpecificRulesForUsers, useItemNameInPrice, getItems(), context, signature);
	}
}
