package com.lorlator.view;

import org.apache.ecs.html.Div;

/**
 * The blocks of a page laid out on a grid of sixteen columns: the grid itself, rows and columns
 * that span a number of its columns (side by side, floating), and the block that ends a line of
 * them.
 */
public final class LayoutFactory
{
	/**
	 * Widths are a percentage of these sixteen columns.
	 */
	private static final int GRID_COLUMNS = 16;

	private LayoutFactory()
	{
	}

	/** The grid holding the page's rows and columns, the given number of columns wide. */
	public static Div grid(int columns)
	{
		// The grid does not float; grid(16) gives "container_16" with width:100%.
		return block("container_" + columns, columns, null, false);
	}

	/** A column spanning the given number of grid columns, floating beside the ones before it. */
	public static Div column(int span)
	{
		return column(span, null);
	}

	public static Div column(int span, String styleClass)
	{
		return block("grid_" + span, span, styleClass, true);
	}

	/** A row spanning the given number of grid columns. */
	public static Div row(int span)
	{
		return row(span, null);
	}

	public static Div row(int span, String styleClass)
	{
		// Rows don't float, so each starts on a line of its own.
		return block("row grid_" + span, span, styleClass, false);
	}

	/** A cell of a row, spanning the given number of grid columns, beside the cells before it. */
	public static Div cell(int span)
	{
		return cell(span, null);
	}

	public static Div cell(int span, String styleClass)
	{
		return block("cell grid_" + span, span, styleClass, true);
	}

	/** Ends a line of floating columns or cells: what follows starts below them. */
	public static Div clear()
	{
		Div div = new Div();
		div.setClass("clear");
		// The inline clear works even without a style sheet.
		div.setStyle("clear:both");
		return div;
	}

	private static Div block(String gridClass, int span, String styleClass, boolean floating)
	{
		Div div = new Div();
		// A null or empty style class leaves the grid class alone.
		div.setClass(styleClass == null || styleClass.isEmpty() ? gridClass : gridClass + " " + styleClass);
		StringBuilder style = new StringBuilder();
		if (floating)
			style.append("float:left;");
		// Integer division truncates: a span of 3 gives 300/16 = 18%, and 5 gives 31%. Spans above
		// 16 are capped, so 20 gives 100%.
		style.append("width:").append(Math.min(span, GRID_COLUMNS) * 100 / GRID_COLUMNS).append('%');
		div.setStyle(style.toString());
		return div;
	}
}
