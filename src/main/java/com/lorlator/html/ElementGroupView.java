package com.lorlator.html;

import com.lorlator.view.ElementFragment;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

/**
 * A named group of elements shown as a view: written one after the other into the page.
 */
final class ElementGroupView extends ElementFragment implements View
{
	ElementGroupView(String name, Iterable<Element> elements)
	{
		super(name);
		// Added in the iteration order, which is the order they appear in the page.
		for (Element element : elements)
		{
			addElement(element);
		}
	}

	public void render(ViewContext context)
	{
		// The whole group is written as one text, its toString, into the page buffer.
		context.getPageBuffer().append(toString());
	}
}
