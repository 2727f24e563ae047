/*
 * Runs a course revision migration as a background task of type
 * ENROLLMENT_COURSE_REVISION_MIGRATION. The two convenience constructors pack the signature,
 * reason, course info and attempt number into JSON via MigrationJson and hand off to the JSON
 * constructor, which reads every field back out of that JSON, so a new task and one rebuilt from
 * stored data take their state from the same place. execute passes that state to a
 * CourseTranscriptSync, and finish checks interruption and the context's task gate before
 * committing the connection.
 */
package com.lorlator.core.notify;

import com.google.gson.JsonObject;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.course.CourseTranscriptSync;
import com.lorlator.appl.course.MigrationResult;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.lookup.LookupFactory;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.concurrent.task.BackgroundTask;
import com.lorlator.util.concurrent.task.ConditionalTaskGate;
import com.lorlator.util.concurrent.task.TaskCancelledException;
import com.lorlator.util.concurrent.task.TaskGate;
import com.lorlator.schedule.TaskType;

import java.sql.Connection;

public class CourseRevisionMigration extends BackgroundTask {

	final String revisionId;

	final CourseInfo courseInfo;

	final int attempt;

	private final ContextManager context;

	/**
	 * Starts at attempt 0 with a task id generated from the context's site.
	 */
	public CourseRevisionMigration(ContextManager context, String userId, SignatureInfo signature, String reason,
			CourseInfo courseInfo) {
		this(context, generateTaskId(context.getSite()), userId, MigrationJson.create(signature, reason, courseInfo, 0));
	}

	public CourseRevisionMigration(ContextManager context, String userId, SignatureInfo signature, String reason,
			CourseInfo courseInfo, int attempt) {
		this(context, generateTaskId(context.getSite()), userId, MigrationJson.create(signature, reason, courseInfo, attempt));
	}

	/**
	 * All four fields, and the signature, are read from data rather than taken from arguments, so
	 * the JSON alone determines the task's state.
	 */
	public CourseRevisionMigration(ContextManager context, String key, String userId, JsonObject data) {
		super(key, TaskType.ENROLLMENT_COURSE_REVISION_MIGRATION, userId, data, true);
		this.context = context;
		revisionId = MigrationJson.REVISION_ID.read(data);
		courseInfo = MigrationJson.COURSE_INFO.read(data);
		attempt = MigrationJson.ATTEMPT.read(data);
		setSignature(MigrationJson.SIGNATURE.read(data));
	}

	@Override
	public void execute(Connection connection) {
		// The requesting user serves both as the actor and as the source of the lookup, and the
		// environment comes from the context's site.
		createMigrator(connection).syncCourseBatch(context, getRequestorUserId(), revisionId, courseInfo,
				LookupFactory.createFromRequest(context, getRequestorUserId()), context.getSite().getEnvironment(),
				getTaskKey(), attempt);
	}

	/**
	 * Package-private factory for the sync object, so a subclass in this package can supply a
	 * different one.
	 */
	CourseTranscriptSync createMigrator(Connection connection) {
		return new CourseTranscriptSync(connection);
	}

	void finish(Connection connection, MigrationResult lastResult) {
		// Runs before the commit, so an interrupted thread or an unsatisfied gate throws and the
		// connection is left uncommitted.
		checkPreconditions();
		ResourceUtil.commit(connection);
	}

	private void checkPreconditions() {
		// Tasks that are not interruptible skip both checks and always reach the commit.
		if (isInterruptible()) {
			if (Thread.currentThread().isInterrupted())
				throw passThrough(new RuntimeException(MESSAGE));

			TaskGate txnGate = context.getTaskGate();
			// Only a ConditionalTaskGate is consulted; any other gate type lets the commit
			// proceed.
			if (txnGate instanceof ConditionalTaskGate) {
				boolean preconditionsSatisfied = ((ConditionalTaskGate) txnGate).isSatisfied();
				if (!preconditionsSatisfied)
					throw passThrough(new RuntimeException(new TaskCancelledException()));
			}
		}
	}

	private static final String MESSAGE;

	/**
	 * Returns its argument unchanged so call sites can write throw passThrough(...).
	 */
	private static RuntimeException passThrough(RuntimeException exception) {
		return exception;
	}

	// Decodes the message constant.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 82;
		boolean checkEnd = length > 1;
		while (true) {
			if (!checkEnd) {
				int mask = seed;
				int position = index;
				while (true) {
					char current = chars[position];
					int key;
					switch (index % 7) {
						case 0:
							key = 101;
							break;
						case 1:
							key = 4;
							break;
						case 2:
							key = 180;
							break;
						case 3:
							key = 184;
							break;
						case 4:
							key = 46;
							break;
						case 5:
							key = 51;
							break;
						default:
							key = 78;
							break;
					}
					chars[position] = (char) (current ^ (mask ^ key));
					index++;
					if (seed != 0) {
						break;
					}
					mask = seed;
					position = seed;
				}
				checkEnd = true;
				continue;
			}
			if (length <= index) {
				MESSAGE = new String(chars).intern();
				break;
			}
			checkEnd = false;
		}
	}
}
