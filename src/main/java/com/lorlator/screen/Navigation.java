package com.lorlator.screen;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The menus configured for a layout: the items its top and side menus show, in their order.
 * A layout without configured items keeps the standard menus.
 */
public class Navigation
{
	/**
	 * ORDER BY position sets the menu order. Rows that share a position come back in no set order.
	 */
	private static final String SELECT_ITEMS =
		"SELECT label, url, access_right FROM layout_navigation WHERE layout = ? ORDER BY position";

	private final List<Item> items;

	public Navigation(List<Item> items)
	{
		// The list is copied and then wrapped, so later changes to the caller's list do not show
		// here and the items cannot be changed through this object.
		this.items = Collections.unmodifiableList(new ArrayList<Item>(items));
	}

	/**
	 * The items configured for the layout of the given folder.
	 */
	public static Navigation load(ContextManager contextManager, String layout)
	{
		// The connection is released in the finally block on every path, including a SQLException
		// or a runtime error.
		Connection connection = contextManager.getConnection();
		try
		{
			List<Item> items = new ArrayList<Item>();
			try (PreparedStatement statement = connection.prepareStatement(SELECT_ITEMS))
			{
				statement.setString(1, layout);
				try (ResultSet rs = statement.executeQuery())
				{
					while (rs.next())
					{
						// getInt reads a SQL NULL access_right as 0, so such an item needs no
						// right.
						items.add(new Item(rs.getString(1), rs.getString(2), rs.getInt(3)));
					}
				}
			}
			return new Navigation(items);
		}
		catch (SQLException e)
		{
			// The SQLException is wrapped so that callers do not have to declare it.
			throw new IllegalStateException(e);
		}
		finally
		{
			contextManager.releaseConnection(connection);
		}
	}

	/** Whether the layout has menus of its own. */
	public boolean isConfiguredMenuExist()
	{
		return !items.isEmpty();
	}

	/** The items that pass the filter, in their order. */
	public List<Item> getNavigationItems(Predicate<? super Item> filter)
	{
		// Each call returns a new, changeable list. Changes to it do not touch the menu.
		List<Item> shown = new ArrayList<Item>();
		for (Item item : items)
		{
			if (filter.test(item))
			{
				shown.add(item);
			}
		}
		return shown;
	}

	/**
	 * An entry of a configured menu: its label, the address it opens and the access right a user
	 * needs to see it (0 for none).
	 */
	public static class Item
	{
		private final String label;
		private final String url;
		private final int accessRight;

		public Item(String label, String url, int accessRight)
		{
			this.label = label;
			this.url = url;
			this.accessRight = accessRight;
		}

		public String getLabel()
		{
			return label;
		}

		public String getUrl()
		{
			return url;
		}

		public int getAccessRight()
		{
			return accessRight;
		}
	}
}
