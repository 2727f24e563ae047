/*
 * Builds competency completions for a course when it is newly assigned. The convenience
 * constructor packs pathInfo and the assignment date into a JSON data map with ReviewHelper, then
 * delegates. The data-map constructor reads the course code and date back out, so both entry
 * points end in the same state. execute passes the single course code and the date in milliseconds
 * to EnrollmentBuilder.collectMultimap on the task's connection.
 */
package com.lorlator.core.competency;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.EnrollmentBuilder;
import com.lorlator.util.concurrent.task.BaseTask;
import com.lorlator.schedule.TaskType;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Task for generating/updating competencies upon new assignment
 */
public class CompetencyCompletionForNewAssignmentTask extends BaseTask {

    final String courseCode;
    final Timestamp assignmentDate;
    private final ContextManager context;

    public CompetencyCompletionForNewAssignmentTask(ContextManager context, String pathInfo, Timestamp assignedDate, String currentUserId) {
        this(context, resolveLocale(context.getLocale()), currentUserId, ReviewHelper.build(pathInfo, assignedDate));
    }

    public CompetencyCompletionForNewAssignmentTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(pathInfo, TaskType.COMPETENCY_COMPLETION_FOR_NEW_ASSIGNMENT, requestorUserId, dataMap, true);
        this.context = context;
        this.courseCode = ReviewHelper.COURSE_CODE.read(dataMap);
        // assignmentDate must be non-null by the time execute runs, because execute calls getTime
        // on it.
        this.assignmentDate = ReviewHelper.DATE.read(dataMap);
    }

    @Override
    public void execute(Connection conn) {
        EnrollmentBuilder session = new EnrollmentBuilder(context, conn, this.context.getLocale(), this.getLogger());
        // The one course code is wrapped in a single-element set, and the date is passed as epoch
        // milliseconds.
        session.collectMultimap(conn, this.assignmentDate.getTime(), null, Sets.newHashSet(this.courseCode), false, false);
    }
}
