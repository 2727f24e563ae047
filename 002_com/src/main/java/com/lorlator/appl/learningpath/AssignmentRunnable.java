/*
 * Runs one course assignment as a task. It keeps the connection, context, user, manager data,
 * course tree and force flag given at construction. On run it builds an Assigner and
 * AssignmentOptions from them, and computes the course's catalog summary only at that point.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.manager.Assigner;
import com.lorlator.appl.manager.AssignmentOptions;
import com.lorlator.appl.manager.ManagerData;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.task.RunnableTask;

import java.sql.Connection;

final class AssignmentRunnable implements RunnableTask {
	
	final ContextManager context;
	final Connection connection;
	final User user;
	final ManagerData manager;
	final CourseItemTree course;
	final boolean force;

	AssignmentRunnable(Connection connection, ContextManager context, User user, ManagerData manager, CourseItemTree course, boolean force) {
		this.connection=connection;
		this.context=context;
		this.user=user;
		this.manager=manager;
		this.course=course;
		this.force=force;
	}

	@Override
	public final void run() {
       	// The catalog summary, the options and the assigner all share the same connection, and the
       	// literal true is passed as an option flag next to force.
       	new Assigner(connection, context).assign(user, manager,
       			new AssignmentOptions(connection, context, course.getCatalogSummary(context, connection), true, force));
	}

}
