package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * A part of a page drawn into a container: its style goes into the page first (hidden where asked), then its
 * own block with the given content.
 */
public class ElementRenderer {

	private final String id;

	public ElementRenderer(final String id) {
		this.id = id;
	}

	public void prepare(final StringBuilder pageBuffer, final boolean hidden) {
		if (hidden) {
			pageBuffer.append("<style>#").append(id).append("{display:none}</style>");
		}
	}

	public void render(final ViewContext context, final Div container, final Element content) {
		final Div block = new Div();
		block.setID(id);
		if (content != null) {
			block.addElement(content);
		}
		container.addElement(block);
	}
}
