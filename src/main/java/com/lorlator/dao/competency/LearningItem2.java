package com.lorlator.dao.competency;

import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.util.Converter;

/**
 * A learning item of a competency assignment: whether it is checked, its summary, id and title, which
 * course revision completes it, the period of its value and that value as shown.
 */
public class LearningItem2 {

	private final boolean checked;
	private final String summary;
	private final String learningId;
	private final String title;
	private final CourseRevisionCriterion revisionCriterion;
	private final Converter valueConverter;
	private final String displayValue;

	/**
	 * All values are fixed here; none is checked for null.
	 */
	public LearningItem2(final boolean checked, final String summary, final String learningId, final String title,
			final CourseRevisionCriterion revisionCriterion, final Converter valueConverter, final String displayValue) {
		this.checked = checked;
		this.summary = summary;
		this.learningId = learningId;
		this.title = title;
		this.revisionCriterion = revisionCriterion;
		this.valueConverter = valueConverter;
		this.displayValue = displayValue;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getSummary() {
		return summary;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getTitle() {
		return title;
	}

	public CourseRevisionCriterion getRevisionCriterion() {
		return revisionCriterion;
	}

	public Converter getValueConverter() {
		return valueConverter;
	}

	/**
	 * Kept as given, not derived through valueConverter here.
	 */
	public String getDisplayValue() {
		return displayValue;
	}
}
