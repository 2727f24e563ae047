/*
 * Holds the parts of one section: its text, an optional element, a wrapping div and the title,
 * label, tooltip and footer strings. Instances are built only inside this package and never change
 * afterwards. Callers read the parts one by one or call buildContainer to get the text and element
 * combined in order.
 */
package com.lorlator.appl.calendar;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;

/**
 * Bundle of html elements and texts that make up one section.
 */
public final class HtmlSection {

    private final String text;
    private final Element element;
    private final Div wrapper;
    private final String title;
    private final String label;
    private final String tooltip;
    private final String footer;

    HtmlSection(String text, Element element, Div wrapper, String title, String label, String tooltip, String footer) {
        this.text = text;
        this.element = element;
        this.wrapper = wrapper;
        this.title = title;
        this.label = label;
        this.tooltip = tooltip;
        this.footer = footer;
    }

    public String getLabel() {
        return label;
    }

    public String getTooltip() {
        return tooltip;
    }

    public final String getText() {
        return text;
    }

    public final Element getElement() {
        return element;
    }

    public Div getWrapper() {
        return wrapper;
    }

    /** Make a container holding the text followed by the element, if there is one. */
    public final Element buildContainer() {
        // A new container is made on each call, so adding to the returned one does not affect
        // later calls.
        final ElementContainer container = new ElementContainer();
        container.addElement(text);
        // A null element is skipped, so a text-only section yields a container holding just the
        // text.
        if (element != null) {
            container.addElement(element);
        }
        return container;
    }

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }
}
