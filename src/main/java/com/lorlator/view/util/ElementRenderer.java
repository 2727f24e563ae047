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
	private final String title;
	private final String width;
	private final String styleClass;

	public ElementRenderer(final String id) {
		this(id, null, null, null);
	}

	/**
	 * @param id the id of the block
	 * @param title the title the block shows on hover, null for none
	 * @param width the width of the block as a style value, null for its natural width
	 * @param styleClass the class of the block, null for none
	 */
	public ElementRenderer(final String id, final String title, final String width, final String styleClass) {
		this.id = id;
		this.title = title;
		this.width = width;
		this.styleClass = styleClass;
	}

	/**
	 * Call before the block is drawn. The hiding rule targets the block by id, so it only works
	 * when render uses the same id.
	 */
	public void prepare(final StringBuilder pageBuffer, final boolean hidden) {
		if (hidden) {
			pageBuffer.append("<style>#").append(id).append("{display:none}</style>");
		}
	}

	/**
	 * Only the attributes given are set, and the context is not used. The block is added at the
	 * end of the container.
	 */
	public void render(final ViewContext context, final Div container, final Element content) {
		final Div block = new Div();
		block.setID(id);
		if (title != null) {
			block.setTitle(title);
		}
		if (width != null) {
			block.setStyle("width:" + width);
		}
		if (styleClass != null) {
			block.setClass(styleClass);
		}
		if (content != null) {
			block.addElement(content);
		}
		container.addElement(block);
	}

	/** Adds the scripts of the block: the effect that shows and hides it. */
	public void addScripts(final JQuery query) {
		// Every block adds the same blind effect, whatever its id.
		query.ui().blindEffect();
	}

	/** Reports a problem met while drawing a block: the message goes to the log. */
	public static void report(final String message) {
		LoggerFactory.getLogger().warning(message);
	}
}
