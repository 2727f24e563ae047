package com.lorlator.view.form;

import org.apache.ecs.html.A;

/**
 * A link holding the given markup as it is.
 */
public class HtmlLink extends A {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither the href nor the markup is escaped; the markup becomes the link's content.
	 */
	public HtmlLink(String href, String html) {
		super(href, html);
	}
}
