/*
 * Runnable that populates a user's data into a job profile group through a learning path
 * drill-down processor. The processor gets the connection, the context, the course catalog fetched
 * from the transcript cache at run time, a fixed true flag and the refresh flag given to the
 * constructor. Nothing is returned, so the result exists only in what the populator changes.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.manager.JobProfileGroup;
import com.lorlator.appl.manager.LearningPathDrillDownProcessor;
import com.lorlator.appl.manager.UserDataPopulator;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedRunnable;

import java.sql.Connection;

final class LearningPathLoadTask implements UncheckedRunnable {

	final Connection connection;
	final ContextManager context;
	final User user;
	final JobProfileGroup manager;
	final CourseTranscriptCache course; 
	final boolean refresh;
	
	LearningPathLoadTask(
			final Connection connection,
			final ContextManager context,
			final User user,
			final JobProfileGroup manager,
			final CourseTranscriptCache course,
			final boolean refresh) {
		this.connection= connection;
		this.context= context;
		this.user= user;
		this.manager= manager;
		this.course= course;
		this.refresh= refresh;
	}
	
	@Override
	public final void run() {		
		new UserDataPopulator(connection, context).populate(user, manager, new LearningPathDrillDownProcessor(connection, context, course.getCatalog(context, connection), true, refresh));
	}


}
