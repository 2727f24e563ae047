package com.lorlator.tx.catalog.util;

import com.lorlator.screen.Layout;

/**
 * The tool bar and section menu of the catalog editor pages, in the form the session editor
 * writes them (see {@link CatalogWriter}).
 */
public final class EditorMenus
{
	/**
	 * Only forwards to CatalogWriter, so changes to the markup belong there.
	 */
	private EditorMenus()
	{
	}

	public static void writeToolbar(StringBuilder buffer, Layout layout, int height)
	{
		// Leaves the row open. closeToolbar must follow the tabs.
		CatalogWriter.appendMenu(buffer, layout, height);
	}

	public static void closeToolbar(StringBuilder buffer)
	{
		CatalogWriter.appendMenuEnd(buffer);
	}

	public static void writeNavLink(StringBuilder buffer, Layout layout, String label, String url)
	{
		CatalogWriter.appendTab(buffer, layout, label, url);
	}

	public static void writeNavText(StringBuilder buffer, Layout layout, String label)
	{
		CatalogWriter.appendCurrentTab(buffer, layout, label);
	}

	public static void writeMenuTitle(StringBuilder buffer, String title)
	{
		CatalogWriter.appendSectionTitle(buffer, title);
	}

	public static void writeMenuLink(StringBuilder buffer, String url, int index, String label, Layout layout)
	{
		// The label is written as given, not looked up in a bundle as appendSection does. It is
		// still escaped.
		CatalogWriter.appendMenuLink(buffer, url, index, label, layout);
	}
}
