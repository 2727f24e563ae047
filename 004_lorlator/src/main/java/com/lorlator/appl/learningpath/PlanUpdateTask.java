/*
 * Task that, when run, gets the user's course cache for the context's scope and loads it over the
 * stored connection. It wraps the loaded data in a TranscriptItem and passes that, with the user
 * and the job profile batch, to EntryTransform.processDescriptors.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.manager.EntryTransform;
import com.lorlator.appl.manager.JobProfileLearner;
import com.lorlator.appl.manager.TranscriptItem;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.task.RunnableTask;

import java.sql.Connection;

final class PlanUpdateTask implements RunnableTask {

	final User    user;
	final ContextManager     context;
	/**
	 * The cache load, the transform and the transcript item all use this connection during run, so
	 * it must still be open then; run does not close it.
	 */
	final Connection connection;
	final JobProfileLearner         batch;
	/**
	 * Passed as the last argument of TranscriptItem, after a fixed true.
	 */
	final boolean    refresh;

	PlanUpdateTask( final User actor, final ContextManager ctx, final Connection dbConn, final JobProfileLearner b, final boolean ref ) {
		user = actor;
		context = ctx;
		connection = dbConn;
		batch = b;
		refresh = ref;
	}

	@Override
	public final void run() {
		final CourseCache cache = user.getCourseCache( context, context.getScope() );

		final EntryTransform descriptorsProcessor = new EntryTransform( connection, context );

		descriptorsProcessor.processDescriptors( user, batch, new TranscriptItem( connection, context, cache.load( context, connection ), true, refresh ) );
	}
}
