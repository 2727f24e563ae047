/*
 * Holds, immutably, the values gathered by TranscriptContextBuilder: session, JDBC connection,
 * request data, course, grade scale, student, title and subtitle, report item, transcript source
 * and renderer criteria. The builder's build() calls the package-level constructor, which hands
 * off to the private one; that one pulls each value through the builder's static accessors. The
 * context reads the builder's fields once, so later builder calls do not change contexts already
 * built. A separate static text value, filled at class load, is shared across the process and read
 * by the builder's constructor.
 */
package com.lorlator.appl.transcript.context;

import com.lorlator.mail.LogContext;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.data.Criteria;

import java.sql.Connection;

public final class TranscriptContext {

	private final ContextManager session;
	private final Connection connection;
	private final RequestContext dataSource;
	private final Course3 course;
	private final LogContext gradeScale;

	private final PermissionProvider student;

	private final String title;
	private final String subtitle;

	private final CourseItem report;
	private final TranscriptSource transcript;

	private final Criteria renderer;

	/**
	 * Stores each reference as the builder holds it, with no null checks. A value the builder
	 * never set stays null here, except renderer, which the builder fills by default.
	 */
	private TranscriptContext(TranscriptContextBuilder builder) {
		this.session = TranscriptContextBuilder.sessionOf(builder);
		this.connection = TranscriptContextBuilder.connectionOf(builder);
		this.dataSource = TranscriptContextBuilder.dataSourceOf(builder);
		this.course = TranscriptContextBuilder.courseOf(builder);
		this.gradeScale = TranscriptContextBuilder.gradeScaleOf(builder);
		this.student = TranscriptContextBuilder.studentOf(builder);
		this.title = TranscriptContextBuilder.titleOf(builder);
		this.subtitle = TranscriptContextBuilder.subtitleOf(builder);
		this.report = TranscriptContextBuilder.reportOf(builder);
		this.transcript = TranscriptContextBuilder.transcriptOf(builder);
		this.renderer = TranscriptContextBuilder.rendererOf(builder);
	}

	public ContextManager getSession() {
		return session;
	}

	public Connection getConnection() {
		return connection;
	}

	public RequestContext getDataSource() {
		return dataSource;
	}

	public Course3 getCourse() {
		return course;
	}

	public LogContext getGradeScale() {
		return gradeScale;
	}

	public PermissionProvider getStudent() {
		return student;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public CourseItem getReport() {
		return report;
	}

	public TranscriptSource getTranscript() {
		return transcript;
	}

	public Criteria getRenderer() {
		return renderer;
	}

	// Package-level entry point used by the builder.
	TranscriptContext(TranscriptContextBuilder builder, TranscriptContextHelper helper) {
		// The helper argument is ignored, and build() passes null for it. It only gives this
		// constructor a signature distinct from the private one, so code in this package can
		// create contexts.
		this(builder);
	}

	/**
	 * Static and shared by every caller. The builder's constructor reads it.
	 */
	private static String text = null;

	static {
		// The field initializer above has just set text to null when this block runs, so at class
		// load this branch always stores the fixed value.
		if (TranscriptContext.getText() == null) {
			TranscriptContext.setText("JRIO7");
		}
	}

	/**
	 * Public and global: setting null here makes each later TranscriptContextBuilder constructor
	 * push DECODED_TEXT into ViewContext.
	 */
	public static void setText(String text) {
		TranscriptContext.text = text;
	}

	public static String getText() {
		return text;
	}
}
