package com.lorlator.view.util;

import com.lorlator.util.JQuery;
import com.lorlator.util.logging.LoggerFactory;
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

	/** Adds the scripts of the block: the effect that shows and hides it. */
	public void addScripts(final JQuery query) {
		query.ui().blindEffect();
	}

	/** Reports a problem met while drawing a block: the message goes to the log. */
	public static void report(final String message) {
		LoggerFactory.getLogger().warning(message);
	}
}
