/*
 * Defines a page part that renders itself from a PageContext, decorates client-side output,
 * contributes script and stylesheet names, is initialized and bound to content, and supplies a
 * title.
 */
package com.lorlator.view.ag.assignment;

import com.lorlator.content.ContentSink;
import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.ecs.Element;

public interface PageComponent {

	Element renderElement(PageContext context);

	void decorate(JQuery query, ViewContext context);

	void appendJavaScriptFileNames(List<String> fileNames);

	void appendCssFileNames(List<String> fileNames);

	void initialize(ViewContext context);
	
	void bind(ContentSink content);
	
	String getTitle();

}
