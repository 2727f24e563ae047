/*
 * Runs a queued migration that syncs one course offering's transcripts in batches for a revision.
 * The first two constructors pack the signature context, revision date, course and component
 * version into JSON through DynamicAttributeMapper, and the version defaults to 0. The third
 * constructor reads the course key, course, revision and label back from that JSON, so all state
 * comes from the payload. execute passes these values, together with an auth session and actor for
 * the requestor and a signature helper for the task id, to a CourseTranscriptSync made by
 * newDispatcher. finish runs checkPreconditions before releasing the connection.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonObject;
import com.lorlator.appl.course.CourseEntry2;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.course.CourseTranscriptSync;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.Cancellable;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.cache.TaskException;

import java.sql.Connection;

public class CourseRevisionMigrationTask extends AbstractTask {
	private final ContextManager service;

	final String courseKey;
	final CourseOffering course;
	final int revision;

	public CourseRevisionMigrationTask(
		final ContextManager service,
		final String requestorId,
		final SignatureContext signatureContext,
		final String revDate,
		final CourseOffering course
	) {
		this(service, requestorId, signatureContext, revDate, course, 0);
	}

	public CourseRevisionMigrationTask(
		final ContextManager service,
		final String requestorId,
		final SignatureContext signatureContext,
		final String revDate,
		final CourseOffering course,
		final int compVersion
	) {
		this(service, keyFor(service.getSite()), requestorId,
				DynamicAttributeMapper.buildAttributes(signatureContext, revDate, course, compVersion));
	}
	
	public CourseRevisionMigrationTask(
		final ContextManager service,
		final String id,
		final String requestorId,
		final JsonObject data
	) {
		super(id, PreloadType.ENROLLMENT_COURSE_REVISION_MIGRATION, requestorId, data, true);
		this.service = service;

		courseKey = DynamicAttributeMapper.CourseIdAttribute.read(data);
		course = DynamicAttributeMapper.CourseAttribute.read(data);
		revision = DynamicAttributeMapper.RevisionNumberAttribute.read(data);

		// The task label is taken from the payload's failure message attribute.
		setLabel(DynamicAttributeMapper.FailureMessageAttribute.read(data));
	}

	@Override
	public void execute(final Connection connection) {
		CourseTranscriptSync handler = this.newDispatcher(connection);
		handler.syncCourseInBatches(
			service,
			this.getRequestorUserId(),
			this.courseKey,
			this.course,
			AuthSessionFactory.create(service, this.getRequestorUserId()),
			service.getUserSession().getActor(),
			ESignatureHelper.forUser(this.getTaskId()),
			this.revision
		);
	}

	/**
	 * This method is package-private and not final, so a subclass in this package can return a
	 * different CourseTranscriptSync.
	 */
	CourseTranscriptSync newDispatcher(final Connection connection) {
		return new CourseTranscriptSync(connection);
	}

	void finish(final Connection connection, final CourseEntry2 result) {
		this.checkPreconditions();
		JdbcUtils.release(connection);
	}

	/**
	 * Synchronous tasks skip every check. An async task throws if its thread is interrupted, or if
	 * a task control exists and reports that it is not running.
	 */
	private void checkPreconditions() {
		if (!this.isAsync()) {
			return;
		}
		// isInterrupted only reads the flag and does not clear it, so later code still sees the
		// interrupt.
		if (Thread.currentThread().isInterrupted()) {
			throw new RuntimeException(failureMessage);
		}
		Cancellable dispatcher = this.service.getTaskControl();
		// instanceof is false for null, so when getTaskControl returns null the method returns
		// without further checks.
		if (!(dispatcher instanceof Cancellable)) {
			return;
		}
		if (dispatcher.isRunning()) {
			return;
		}
		// Control reaches this line only for an async, uninterrupted task whose task control is
		// present but not running.
		throw new RuntimeException(new TaskException());
	}
	
	/**
	 * failureMessage is set once in the static block and becomes the message of the exception
	 * thrown on interrupt.
	 */
	private static final String failureMessage;
	
	static {
		// decodes the message with a rotating 7-value key
		char[] field = "".toCharArray();
		final int n = field.length;
		int n3 = 0;
		do {
			field[n3] ^= (char) (123 ^ ((n3 % 7 == 0) ? 40
					: (n3 % 7 == 1) ? 229
					: (n3 % 7 == 2) ? 244
					: (n3 % 7 == 3) ? 72
					: (n3 % 7 == 4) ? 139
					: (n3 % 7 == 5) ? 221
					: 253));
			++n3;
		} while (n3 < n);
		final String intern = new String(field).intern();
		failureMessage = intern;
	}

}
