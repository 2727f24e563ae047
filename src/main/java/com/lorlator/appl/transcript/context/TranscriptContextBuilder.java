/*
 * Gathers the nine parts of a TranscriptContext through fluent setters, each of which returns this
 * so calls can be chained, and build passes them to the package-private constructor. Setters may
 * be called in any order or more than once, and the last value given wins. Nothing is checked, and
 * the builder keeps its values after build, so later calls can make further contexts.
 */
package com.lorlator.appl.transcript.context;

import com.lorlator.appl.course.CourseProvider;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.persistence.AuditSink;

import java.sql.Connection;

/**
 * Builds the {@link TranscriptContext} of a change, one part a call.
 */
public final class TranscriptContextBuilder {

	/**
	 * Each part stays null until its setter is called.
	 */
	private ContextManager appContext;
	private Connection connection;
	private RequestContext requestContext;
	private User user;
	private CourseProvider course;
	private AuditSink auditContext;
	private TranscriptSource source;
	private String note;
	private String reference;

	public TranscriptContextBuilder appContext(final ContextManager appContext) {
		this.appContext = appContext;
		return this;
	}

	public TranscriptContextBuilder connection(final Connection connection) {
		this.connection = connection;
		return this;
	}

	public TranscriptContextBuilder requestContext(final RequestContext requestContext) {
		this.requestContext = requestContext;
		return this;
	}

	public TranscriptContextBuilder user(final User user) {
		this.user = user;
		return this;
	}

	public TranscriptContextBuilder course(final CourseProvider course) {
		this.course = course;
		return this;
	}

	public TranscriptContextBuilder auditContext(final AuditSink auditContext) {
		this.auditContext = auditContext;
		return this;
	}

	public TranscriptContextBuilder source(final TranscriptSource source) {
		this.source = source;
		return this;
	}

	public TranscriptContextBuilder note(final String note) {
		this.note = note;
		return this;
	}

	public TranscriptContextBuilder reference(final String reference) {
		this.reference = reference;
		return this;
	}

	/** The context of the parts given; those not given are null. */
	public TranscriptContext build() {
		// Arguments are positional and must follow the constructor's parameter order; note and
		// reference are both Strings, so swapping them would still compile.
		return new TranscriptContext(appContext, connection, requestContext, user, course, auditContext, source, note, reference);
	}
}
