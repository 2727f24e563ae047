/*
 * Recomputes records for a newly completed assignment as a tracked job. The short constructor
 * packs the course code and completion time into JSON under a generated id. The JSON constructor
 * reads them back, and execute asks the record loader to collect records for that single code as
 * of the completion time.
 */
package com.lorlator.core.jobs;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.ReviewHelper;
import com.lorlator.core.indexing.RecordLoader;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

import java.sql.Connection;
import java.sql.Timestamp;

public class NewAssignmentCompletionTask extends Job {

	final String assignmentCode;
	final Timestamp completedAt;
	private final ContextManager context;

	public NewAssignmentCompletionTask(ContextManager context, String assignmentCode, Timestamp completedAt, String authUserCode) {
		this(context, generateId(context.getInstanceName()), authUserCode, ReviewHelper.build(assignmentCode, completedAt));
	}

	public NewAssignmentCompletionTask(ContextManager context, String name, String authUserCode, JsonObject data) {
		super(name, JobType.COMPETENCY_COMPLETION_FOR_NEW_ASSIGNMENT, authUserCode, data, true);
		this.context = context;
		this.assignmentCode = ReviewHelper.COURSE_CODE.read(data);
		// completedAt must be present, since execute calls getTime on it.
		this.completedAt = ReviewHelper.DATE.read(data);
	}

	@Override
	public void execute(Connection conn) {
		RecordLoader engine = new RecordLoader(this.context, conn, context.getLocale(), AbstractLogger.getLogger());
		// A one-element code set limits collection to this assignment.
		engine.collectRecords(conn, this.completedAt.getTime(), null, Sets.newHashSet(this.assignmentCode), false, false);
	}


}
