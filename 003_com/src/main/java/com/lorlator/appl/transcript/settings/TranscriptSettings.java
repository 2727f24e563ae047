/*
 * Holds an immutable set of transcript settings: session, account, grade scale, course,
 * enrollment, report format, titles, transcript source, include-all flag, renderer criteria and
 * footer. The public constructor copies these from a TranscriptSettingsBuilder through its
 * package-level accessors, so building directly or through build() gives the same result. A static
 * ViewContext array is kept process-wide apart from any instance. TranscriptRequest's constructor
 * reads it and may replace it, and setType lets any caller replace it.
 */
package com.lorlator.appl.transcript.settings;

import com.lorlator.mail.LogContext;
import com.lorlator.appl.enrollment.Enrollment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.core.data.Criteria;
import com.lorlator.persistence.DataAccess;
import com.lorlator.view.ViewContext;

public class TranscriptSettings {

	private final ContextManager session;
	private final CopyContext account;
	private final LogContext gradeScale;

	private final Course3 course;
	private final Enrollment enrollment;

	private final DataAccess reportFormat;

	private final String title;
	private final String subtitle;

	private final TranscriptSource transcript;
	/**
	 * False unless the builder's withIncludeAll(true) was called.
	 */
	private final boolean includeAll;

	/**
	 * Criteria at AccessLevel.DEFAULT unless the builder was given another value, null included.
	 */
	private final Criteria renderer;

	private final String footer;

	/**
	 * References are stored as the builder holds them, so a later builder change does not affect
	 * this instance.
	 */
	public TranscriptSettings(TranscriptSettingsBuilder builder) {
		this.session = TranscriptSettingsBuilder.sessionOf(builder);
		this.account = TranscriptSettingsBuilder.accountOf(builder);
		this.gradeScale = TranscriptSettingsBuilder.gradeScaleOf(builder);
		this.course = TranscriptSettingsBuilder.courseOf(builder);
		this.enrollment = TranscriptSettingsBuilder.enrollmentOf(builder);
		this.reportFormat = TranscriptSettingsBuilder.reportFormatOf(builder);
		this.title = TranscriptSettingsBuilder.titleOf(builder);
		this.subtitle = TranscriptSettingsBuilder.subtitleOf(builder);
		this.transcript = TranscriptSettingsBuilder.transcriptOf(builder);
		this.includeAll = TranscriptSettingsBuilder.includeAllOf(builder);
		this.renderer = TranscriptSettingsBuilder.rendererOf(builder);
		this.footer = TranscriptSettingsBuilder.footerOf(builder);
	}

	public ContextManager getSession() {
		return session;
	}

	public CopyContext getAccount() {
		return account;
	}

	public LogContext getGradeScale() {
		return gradeScale;
	}

	public Course3 getCourse() {
		return course;
	}

	public Enrollment getEnrollment() {
		return enrollment;
	}

	public DataAccess getReportFormat() {
		return reportFormat;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public TranscriptSource getTranscript() {
		return transcript;
	}

	public boolean isIncludeAll() {
		return includeAll;
	}

	public Criteria getRenderer() {
		return renderer;
	}

	public String getFooter() {
		return footer;
	}

	/**
	 * Process-wide state, not tied to any settings instance.
	 */
	private static ViewContext[] type = null;

	// Replaces an already set marker array on class load.
	static {
		// The field initializer runs first and sets type to null, so at class load this condition
		// is false and no array is created. An array appears only through setType.
		if (TranscriptSettings.getType() != null) {
			TranscriptSettings.setType(new ViewContext[5]);
		}
	}

	/**
	 * Replaces the shared reference for every reader; no copy is made of the array passed in.
	 */
	public static void setType(ViewContext[] type) {
		TranscriptSettings.type = type;
	}

	public static ViewContext[] getType() {
		return type;
	}
}
