package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One entry of a user's training history for a learning module: the transcript it stands on,
 * the module's code and language bundle, and where the user stands with it.
 */
public class HistoryDescriptor implements Serializable {

	/**
	 * Kept fixed so serialized descriptors stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final and set only by the constructor, which accepts nulls without checks.
	 */
	public final String transcriptId;
	public final String code;
	public final String bundleId;
	/** The id of the language the user took the module in. */
	public final String language;
	public final CourseStatus status;
	public final Timestamp completionDate;
	public final Timestamp finishDate;
	public final Timestamp dueDate;

	public HistoryDescriptor(String transcriptId, String code, String bundleId, String language,
			CourseStatus status, Timestamp completionDate, Timestamp finishDate, Timestamp dueDate) {
		this.transcriptId = transcriptId;
		this.code = code;
		this.bundleId = bundleId;
		this.language = language;
		this.status = status;
		this.completionDate = completionDate;
		this.finishDate = finishDate;
		this.dueDate = dueDate;
	}
}
