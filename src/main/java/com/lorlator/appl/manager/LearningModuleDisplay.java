package com.lorlator.appl.manager;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.type.LearningType;

import java.sql.Timestamp;

/**
 * A learning module as a drill-down shows it: its id, code, title and type, the session and
 * language bundle the learner has it in, and the texts localized for the viewer.
 */
public class LearningModuleDisplay extends LearningModuleInfo {

	private final String code;
	private final LearningType learningType;
	private final String sessionId;
	/**
	 * The language bundle the learner has the module in.
	 */
	private final String bundleId;
	private String title;
	private String description;
	private String localizedText;
	private Timestamp finishDate;

	public LearningModuleDisplay(final String learningId, final String code, final String title, final LearningType learningType,
			final String sessionId, final String bundleId) {
		// Passes title before code, in LearningModuleInfo's order. There is no module and no
		// course yet, so getStatus stays null until setCourse.
		super(learningId, title, code, null, null);
		// Kept here too, since LearningModuleInfo gives no getter for its code.
		this.code = code;
		// This field hides the superclass's title. setTitle changes only this one, while
		// LearningModuleInfo keeps the constructor's title.
		this.title = title;
		this.learningType = learningType;
		this.sessionId = sessionId;
		this.bundleId = bundleId;
	}

	/** The module's code, the source its learning object is built with. */
	public String getNodeData() {
		return code;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getLocalizedText() {
		return localizedText;
	}

	public void setLocalizedText(final String localizedText) {
		this.localizedText = localizedText;
	}

	public LearningType getLearningType() {
		return learningType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getBundleId() {
		return bundleId;
	}

	/** When the learner finished the module; null while not finished. */
	public Timestamp getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(final Timestamp finishDate) {
		this.finishDate = finishDate;
	}

	/** The status of the course the learner took for the module; null until one is set. */
	public CourseStatus getStatus() {
		// The status is the superclass's course, so setCourse is what sets it.
		return getCourse();
	}
}
