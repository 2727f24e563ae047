package com.lorlator.view.section;

import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * Renders rendered sections one under the other: each its title, then its elements; a section that
 * is not open shows collapsed.
 */
public final class SectionRenderer {

	private SectionRenderer() {
	}

	public static Element render(final ViewContext viewContext, final List<RenderedSection> sections) {
		final Div container = new Div();
		container.setClass("sections");
		for (final RenderedSection section : sections) {
			final Div div = new Div();
			// A section that is not open still writes all of its elements; its markup differs only
			// by the extra class "collapsed".
			div.setClass(section.isOpen() ? "section" : "section collapsed");
			// The title is always written first, above the section's elements.
			div.addElement(HtmlUtil.header("sectionTitle", section.getSection().getTitle()));
			for (final Element element : section.getElements()) {
				div.addElement(element);
			}
			container.addElement(div);
		}
		return container;
	}
}
