/*
 * Defines a section that renders from a PageContext, decorates client-side output, adds script
 * names and exposes its tag.
 */
package com.lorlator.view.ag.assignment;

import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.ecs.Element;

public interface SectionRenderer {
	
	Element renderElement(PageContext context);
	
	void decorate(JQuery query, ViewContext context);
	
	void appendJavaScriptFileNames(List<String> names);

	SectionTag getTag();
	
}
