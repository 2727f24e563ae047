package com.lorlator.appl.catalog.section;

import java.util.Map;

import org.apache.ecs.Element;

/**
 * A section of a catalog entry's attributes: its title, and for each cart item (by id) the element
 * showing that item's values in the section.
 */
public class AttributeSection {

    /** title of the section */
    private final String title;

    /** elements by cart item id */
    private final Map<String, Element> elements;

    /** Constructor. */
    public AttributeSection(String title, Map<String, Element> elements) {
        this.title = title;
        // The map is kept as passed, not copied. Later changes to it by the caller show in
        // getElements.
        this.elements = elements;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Element> getElements() {
        return elements;
    }
}
