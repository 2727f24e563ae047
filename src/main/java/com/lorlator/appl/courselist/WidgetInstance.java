package com.lorlator.appl.courselist;

import com.lorlator.view.ViewContext;

import java.util.ResourceBundle;

import org.apache.ecs.Element;

/**
 * A widget loaded for a request, ready to be shown: its title and its markup.
 */
public interface WidgetInstance {

	/**
	 * The title comes from the bundle passed in, so each locale gives its own.
	 */
	String getTitle(ResourceBundle bundle);

	Element render(ViewContext context);
}
