package com.lorlator.view.widget;

import org.apache.ecs.html.IMG;

/**
 * An image shown in a cell: its source, border and alternative text.
 */
public class ColumnCell extends IMG {

	private static final long serialVersionUID = 1L;

	/** An image of the given source, with no alternative text. */
	public ColumnCell(String src) {
		// An image with an empty alternative text.
		this(src, "");
	}

	public ColumnCell(String src, String alt) {
		super(src);
		setAlt(alt);
	}

	public ColumnCell(String src, int border, String alt) {
		super(src, border);
		setAlt(alt);
	}

	/**
	 * Overridden only to narrow the return type, so calls chain on a ColumnCell.
	 */
	@Override
	public ColumnCell setWidth(int width) {
		super.setWidth(width);
		return this;
	}

	@Override
	public ColumnCell setHeight(int height) {
		super.setHeight(height);
		return this;
	}
}
