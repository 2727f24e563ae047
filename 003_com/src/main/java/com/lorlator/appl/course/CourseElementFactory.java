package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;
import com.lorlator.view.course.element.ElementBuilder;

import org.apache.ecs.Element;

public class CourseElementFactory implements ElementRenderer {
	private boolean linked;
	private String label;
	private String url;
	private boolean visible;
	private boolean highlighted;
	private static final String resourceKey = "".intern();

	public CourseElementFactory(String s, boolean flag, String s1, boolean flag1, boolean flag2) {
		label = s;
		url = s1;
		highlighted = flag1;
		linked = flag2;
		visible = flag;
	}

	@Override
	public Element render(ViewContext requestContext) {
		return ElementBuilder.createElement(requestContext, requestContext.getResourceString(resourceKey),
				label, url, visible, highlighted, linked);
	}
}
