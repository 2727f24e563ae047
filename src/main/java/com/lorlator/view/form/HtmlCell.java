package com.lorlator.view.form;

import org.apache.ecs.html.TD;

/**
 * A table cell holding the given markup as it is.
 */
public class HtmlCell extends TD {

	private static final long serialVersionUID = 1L;

	/**
	 * The string goes into the cell unescaped, so any markup in it is rendered.
	 */
	public HtmlCell(String html) {
		super(html);
	}
}
