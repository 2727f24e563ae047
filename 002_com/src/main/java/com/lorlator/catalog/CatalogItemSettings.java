/*
 * Holds the settings of one catalog item, read once in the constructor from a course, its label
 * and a content item. Every field is final, and the getters return the values stored at
 * construction. The owner flag and the time-limit action are derived at construction rather than
 * on each call. The constructor needs non-null course, label and item arguments.
 */
package com.lorlator.catalog;

import com.lorlator.appl.Course;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.ims.content.timing.TimeLimitAction;

import java.util.List;

public class CatalogItemSettings {
	
	private final String itemId;
	
	private final String courseId;
	
	private final String learnerId;
	
	private final String learnerName;
	
	private final String masteryScore;
	
	private final String maxTimeAllowed;
	
	private final TimeLimitAction timeLimitAction;
	
	private final List<String> tags;
	
	private final String enrollmentKey;
	
	private final boolean owner;
	
	private final String sourceUrl;
	
	public CatalogItemSettings(String itemId,
                                Course course, CourseLabel label, ContentItem item) {
		this.itemId = itemId;
		courseId = course.getCourseId();
		learnerId = label.getLearnerId();
		learnerName = label.getLearnerName();
		masteryScore = item.getMasteryScore();
		maxTimeAllowed = item.getMaxTimeAllowed();
		// The content item's raw time-limit value is turned into the enum through
		// TimeLimitAction.fromValue.
		timeLimitAction = TimeLimitAction.fromValue(
				item.getTimeLimitAction());
		tags = label.getTags();
		enrollmentKey = label.getEnrollmentKey();
		// The owner flag is true only when the label's enrollment key equals the course owner key.
		// A null label key makes equals throw NullPointerException. A null owner key gives false.
		owner = label.getEnrollmentKey().equals(course.getOwnerKey());
		sourceUrl = course.getSourceUrl();
	}

	public String getItemId() {
		return itemId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getLearnerId() {
		return learnerId;
	}

	public String getLearnerName() {
		return learnerName;
	}

	public String getMasteryScore() {
		return masteryScore;
	}

	public String getMaxTimeAllowed() {
		return maxTimeAllowed;
	}

	public TimeLimitAction getTimeLimitAction() {
		return timeLimitAction;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getEnrollmentKey() {
		return enrollmentKey;
	}

	public boolean isOwner() {
		return owner;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}
	
}
