package com.lorlator.appl.course;

import com.lorlator.view.RequestContext;

import org.apache.ecs.Element;

public class FixedElementFactory implements ElementRenderer {
	private final Element element;

	public FixedElementFactory(Element element1) {
		element = element1;
	}
	
	@Override
	public Element render(RequestContext requestContext) {
		return element;
	}
}
