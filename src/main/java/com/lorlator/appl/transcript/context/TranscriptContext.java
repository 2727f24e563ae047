package com.lorlator.appl.transcript.context;

import com.lorlator.appl.course.CourseProvider;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.persistence.AuditSink;

import java.sql.Connection;

/**
 * The context of a change saved to a course's sessions or transcripts: the application, the
 * connection the change is written over, the request and user making it, where it comes from,
 * and the note and reference it is recorded with. Made by {@link TranscriptContextBuilder}.
 */
public final class TranscriptContext {

	private final ContextManager appContext;
	private final Connection connection;
	private final RequestContext requestContext;
	private final User user;
	private final CourseProvider course;
	private final AuditSink auditContext;
	private final TranscriptSource source;
	private final String note;
	private final String reference;

	/**
	 * Package-private so contexts come from the builder; every argument may be null, since build()
	 * passes parts never set as null.
	 */
	TranscriptContext(final ContextManager appContext, final Connection connection, final RequestContext requestContext,
			final User user, final CourseProvider course, final AuditSink auditContext, final TranscriptSource source,
			final String note, final String reference) {
		this.appContext = appContext;
		this.connection = connection;
		this.requestContext = requestContext;
		this.user = user;
		this.course = course;
		this.auditContext = auditContext;
		this.source = source;
		this.note = note;
		this.reference = reference;
	}

	public ContextManager getAppContext() {
		return appContext;
	}

	/**
	 * The connection is only held here; this class neither opens nor closes it.
	 */
	public Connection getConnection() {
		return connection;
	}
}
