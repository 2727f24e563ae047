/*
 * Gathers settings values through chained with* calls, each storing one field and returning the
 * same builder, so later calls overwrite earlier ones. build() creates a new TranscriptSettings
 * from the current values on each call. The settings constructor reads the fields back through the
 * static package-level *Of accessors. Only renderer has a default, a Criteria at
 * AccessLevel.DEFAULT set by a field initializer, and includeAll starts false. Unlike the context
 * builder, this builder has no static or constructor side effects.
 */
package com.lorlator.appl.transcript.settings;

import com.lorlator.mail.LogContext;
import com.lorlator.appl.enrollment.Enrollment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.core.data.Criteria;
import com.lorlator.persistence.DataAccess;

public class TranscriptSettingsBuilder {

	private ContextManager session;
	private CopyContext account;
	private LogContext gradeScale;

	private Course3 course;
	private Enrollment enrollment;

	private DataAccess reportFormat;

	private String title;
	private String subtitle;

	private TranscriptSource transcript;
	private boolean includeAll;

	/**
	 * Created per builder instance, so builders never share a default Criteria object.
	 */
	private Criteria renderer = new Criteria(AccessLevel.DEFAULT);

	private String footer;

	public TranscriptSettingsBuilder withSession(ContextManager session) {
		this.session = session;
		return this;
	}

	public TranscriptSettingsBuilder withAccount(CopyContext account) {
		this.account = account;
		return this;
	}

	public TranscriptSettingsBuilder withGradeScale(LogContext gradeScale) {
		this.gradeScale = gradeScale;
		return this;
	}

	public TranscriptSettingsBuilder withCourse(Course3 course) {
		this.course = course;
		return this;
	}

	public TranscriptSettingsBuilder withEnrollment(Enrollment enrollment) {
		this.enrollment = enrollment;
		return this;
	}

	public TranscriptSettingsBuilder withReportFormat(DataAccess reportFormat) {
		this.reportFormat = reportFormat;
		return this;
	}

	public TranscriptSettingsBuilder withTitle(String title) {
		this.title = title;
		return this;
	}

	public TranscriptSettingsBuilder withSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public TranscriptSettingsBuilder withTranscript(TranscriptSource transcript) {
		this.transcript = transcript;
		return this;
	}

	/**
	 * The only primitive setting, so leaving it unset yields false rather than null.
	 */
	public TranscriptSettingsBuilder withIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
		return this;
	}

	/**
	 * Wraps the level in a new Criteria and delegates to the Criteria overload below.
	 */
	public TranscriptSettingsBuilder withRenderer(AccessLevel renderer) {
		return withRenderer(new Criteria(renderer));
	}

	public TranscriptSettingsBuilder withRenderer(Criteria renderer) {
		this.renderer = renderer;
		return this;
	}

	public TranscriptSettingsBuilder withFooter(String footer) {
		this.footer = footer;
		return this;
	}

	/**
	 * Each call yields a separate TranscriptSettings. Changing the builder afterwards leaves
	 * settings already built unchanged.
	 */
	public TranscriptSettings build() {
		return new TranscriptSettings(this);
	}

	/**
	 * These accessors are package-level so TranscriptSettings can read the builder's private
	 * fields without public getters.
	 */
	static ContextManager sessionOf(TranscriptSettingsBuilder builder) {
		return builder.session;
	}

	static CopyContext accountOf(TranscriptSettingsBuilder builder) {
		return builder.account;
	}

	static LogContext gradeScaleOf(TranscriptSettingsBuilder builder) {
		return builder.gradeScale;
	}

	static Course3 courseOf(TranscriptSettingsBuilder builder) {
		return builder.course;
	}

	static Enrollment enrollmentOf(TranscriptSettingsBuilder builder) {
		return builder.enrollment;
	}

	static DataAccess reportFormatOf(TranscriptSettingsBuilder builder) {
		return builder.reportFormat;
	}

	static String titleOf(TranscriptSettingsBuilder builder) {
		return builder.title;
	}

	static String subtitleOf(TranscriptSettingsBuilder builder) {
		return builder.subtitle;
	}

	static TranscriptSource transcriptOf(TranscriptSettingsBuilder builder) {
		return builder.transcript;
	}

	static boolean includeAllOf(TranscriptSettingsBuilder builder) {
		return builder.includeAll;
	}

	static Criteria rendererOf(TranscriptSettingsBuilder builder) {
		return builder.renderer;
	}

	static String footerOf(TranscriptSettingsBuilder builder) {
		return builder.footer;
	}
}
