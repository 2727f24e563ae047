package com.lorlator.view.section;

import com.google.common.html.HtmlEscapers;

import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * A section of a page: a div of the given class, with the id of the section it belongs to, whose
 * opening and closing tags a page writes around the section's content.
 */
public class SectionBuilder {

	private final String cssClass;
	private final String parentId;

	public SectionBuilder(final String cssClass, final ResourceBundle bundle, final String parentId) {
		this.cssClass = cssClass;
		this.parentId = parentId;
	}

	/**
	 * Both attributes are HTML-escaped because they are written straight into the tag string. Each
	 * open() must be paired with close().
	 */
	public String open() {
		final StringBuilder tag = new StringBuilder("<div class=\"").append(HtmlEscapers.htmlEscaper().escape(cssClass)).append('"');
		// A null or empty parent id writes no id attribute at all, rather than an empty one.
		if (parentId != null && !parentId.isEmpty()) {
			tag.append(" id=\"").append(HtmlEscapers.htmlEscaper().escape(parentId)).append('"');
		}
		return tag.append('>').toString();
	}

	public String close() {
		return "</div>";
	}

	/** The section of the given catalog items, one under the other. */
	public static Element build(final ViewContext viewContext, final List<CatalogItemView> items) {
		final Div section = new Div();
		section.setClass("catalogItems");
		// Items render in list order into one "catalogItems" div; an empty list gives an empty
		// div.
		for (final CatalogItemView item : items) {
			section.addElement(item.render());
		}
		return section;
	}
}
