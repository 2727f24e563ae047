/*
 * Holds an attribute section, the elements rendered for it, and whether it shows open.
 * SectionRenderer reads these to write the section's title and its elements, adding the collapsed
 * class when the section is not open.
 */
package com.lorlator.view.section;

import com.lorlator.appl.catalog.section.AttributeSection;

import java.util.List;

import org.apache.ecs.Element;

/**
 * An attribute section with the elements rendered for it, shown open or collapsed.
 */
public class RenderedSection {

	private final AttributeSection section;
	private final List<Element> elements;
	private final boolean open;

	public RenderedSection(AttributeSection section, List<Element> elements, boolean open) {
		this.section = section;
		this.elements = elements;
		this.open = open;
	}

	public AttributeSection getSection() {
		return section;
	}

	public List<Element> getElements() {
		return elements;
	}

	public boolean isOpen() {
		return open;
	}
}
