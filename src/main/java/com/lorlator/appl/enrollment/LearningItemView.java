/*
 * Holds one learning item as a learner's progress shows it. The constructor takes every value at
 * once, and the getters hand them back unchanged. All fields are final. Only bounds is exposed as
 * a public field rather than through a getter, and it is never null. Any other reference argument
 * is stored as given, null included.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Range;

import java.sql.Timestamp;

/**
 * A learning item as a learner's progress shows it: the item's configuration (title, category, the
 * rule its dates follow, whether it is required) with the learner's attempt on it and its dates.
 */
public class LearningItemView {

	private final String title;
	private final String displayName;
	private final String learningId;
	private final String category;
	private final String code;
	private final Module rule;
	private final boolean required;
	private final CourseStatus courseStatus;
	private final ChoiceItem attempt;
	private final String reference;
	private final String courseItemId;
	private final Timestamp dueTime;

	/** The dates of the attempt, from its start to its end. */
	public final Range<Timestamp> bounds;

	/**
	 * Arguments map one to one onto the fields of the same name. Only bounds is adjusted before it
	 * is stored.
	 */
	public LearningItemView(final String title, final String displayName, final String learningId, final String category,
			final String code, final Module rule, final boolean required, final CourseStatus courseStatus,
			final ChoiceItem attempt, final String reference, final String courseItemId, final Range<Timestamp> bounds,
			final Timestamp dueTime) {
		this.title = title;
		this.displayName = displayName;
		this.learningId = learningId;
		this.category = category;
		this.code = code;
		this.rule = rule;
		this.required = required;
		this.courseStatus = courseStatus;
		this.attempt = attempt;
		this.reference = reference;
		this.courseItemId = courseItemId;
		// A null range is replaced by Range.unbounded(), so code reading bounds needs no null
		// check. For example, passing null here leaves bounds set to the unbounded range.
		this.bounds = bounds == null ? Range.<Timestamp>unbounded() : bounds;
		this.dueTime = dueTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public Module getRule() {
		return rule;
	}

	public boolean isRequired() {
		return required;
	}

	public CourseStatus getCourseStatus() {
		return courseStatus;
	}

	public ChoiceItem getAttempt() {
		return attempt;
	}

	public String getReference() {
		return reference;
	}

	public String getCourseItemId() {
		return courseItemId;
	}

	public Timestamp getDueTime() {
		return dueTime;
	}
}
