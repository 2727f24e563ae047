package com.lorlator.html;

import com.lorlator.view.ElementFragment;

import org.apache.ecs.Element;

/**
 * A named part of a page made of the given elements.
 */
final class ElementList extends ElementFragment
{
	ElementList(String name, Iterable<Element> elements)
	{
		super(name);
		// Elements are added in the order the iterable yields them.
		for (Element element : elements)
		{
			addElement(element);
		}
	}
}
