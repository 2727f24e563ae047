package com.lorlator.view.component.widgets;

import java.util.ResourceBundle;

import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;

/**
 * A section of a page with a heading and content, both given as keys of the bundle (a key the
 * bundle lacks shows as it is).
 */
public class ComponentSection {

	private final ResourceBundle bundle;
	private String heading;
	private String content;

	public ComponentSection(final ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public void setHeading(final String heading) {
		this.heading = heading;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public String generate() {
		final Div section = new Div();
		section.setClass("componentSection");
		// Heading and content are each left out when unset, so a section with neither is an empty
		// div.
		if (heading != null) {
			section.addElement(new H3(text(heading)));
		}
		if (content != null) {
			section.addElement(new Div(text(content)));
		}
		return section.toString();
	}

	private String text(final String key) {
		// A key missing from the bundle shows as the key itself, e.g. "Overview" shows as
		// Overview.
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
