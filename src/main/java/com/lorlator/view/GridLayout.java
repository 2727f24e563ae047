package com.lorlator.view;

import org.apache.ecs.html.Div;

/**
 * The blocks of a page laid out on a grid of columns: a grid of n columns holds rows and columns
 * n columns wide, cells sit in rows, and a clearer ends a line of floating blocks.
 */
public final class GridLayout {

	private GridLayout() {
	}

	private static Div styled(String styleClass) {
		Div div = new Div();
		div.setClass(styleClass);
		return div;
	}

	/** A grid of the given number of columns. */
	public static Div grid(int columns) {
		// grid(16) gives the class "container_16".
		return styled("container_" + columns);
	}

	/** A block the given number of columns wide. */
	public static Div column(int width) {
		// The blocks carry classes only and no inline style, so their widths come from the style
		// sheet.
		return styled("grid_" + width);
	}

	/** A block of the given width with a style class of its own. */
	public static Div styledColumn(int width, String styleClass) {
		return styled("grid_" + width + " " + styleClass);
	}

	/** A row the given number of columns wide: a block whose first and last cells lie flush with it. */
	public static Div row(int width) {
		// row(12) gives "grid_12 alpha omega".
		return styled("grid_" + width + " alpha omega");
	}

	/** A row with a style class of its own. */
	public static Div styledRow(int width, String styleClass) {
		return styled("grid_" + width + " alpha omega " + styleClass);
	}

	/** A cell of a row, the given number of columns wide. */
	public static Div cell(int width) {
		// cell(4) gives "grid_4 alpha": flush on the left only.
		return styled("grid_" + width + " alpha");
	}

	/** A cell with a style class of its own. */
	public static Div styledCell(int width, String styleClass) {
		return styled("grid_" + width + " alpha " + styleClass);
	}

	/** Ends a line of blocks: what follows starts below them. */
	public static Div clearer() {
		return styled("clear");
	}
}
