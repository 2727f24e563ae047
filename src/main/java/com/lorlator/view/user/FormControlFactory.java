package com.lorlator.view.user;

import com.lorlator.view.ViewContext;

import java.util.ResourceBundle;

import org.apache.ecs.html.Table;

/** Makes the table of the users an assignment is given to, for a page's form. */
public interface FormControlFactory {

	/**
	 * The interface has a single method, so an implementation can be given as a lambda.
	 */
	Table createUserTable(ViewContext context, ResourceBundle bundle, String assignmentKey, String filter, boolean readOnly);
}
