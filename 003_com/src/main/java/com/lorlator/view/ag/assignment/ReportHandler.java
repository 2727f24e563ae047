/*
 * Describes a selectable report: whether it is enabled, and its label, for given access rights,
 * learner context, assignment and context manager, its localized title and description, and the
 * menu entries that serve as its columns.
 */
package com.lorlator.view.ag.assignment;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.manager.LearnerContext;
import com.lorlator.appl.user.Assignment;
import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.page.MenuEntry;

import java.util.List;

public interface ReportHandler {

	boolean isEnabled(AccessRights access, LearnerContext spec, Assignment assignment, ContextManager context);

	String getLabel(AccessRights access, LearnerContext spec, Assignment assignment, ContextManager context);
	
	String getTitle(MessageBundle bundle);
	
	String getDescription(MessageBundle bundle);
	
	List<MenuEntry> getColumns(PageContext context, LearnerContext spec);

}
