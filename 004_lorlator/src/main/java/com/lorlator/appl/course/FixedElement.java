/*
 * Adapts a prebuilt Element to Renderable, returning it unchanged whatever view context is passed.
 */
package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

public class FixedElement implements Renderable {
    private final Element element;

    public FixedElement(Element element) {
        this.element=element;
    }
    
    @Override
    public Element render(ViewContext z) {
        return element;
    }
}
