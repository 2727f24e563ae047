package com.lorlator.appl.course;

import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.user.User;

import java.sql.Connection;

/**
 * A learner's place in a course: the learner, the owner of the course, the catalog item and
 * module it stands in, the item (session) chosen and the organization it is taken for.
 */
public class CourseModule2 {

	private final User user;
	private final User owner;
	private final CatalogItem catalogItem;
	private final Module mode;
	private final String itemId;
	private final String organizationId;
	private AssessmentItem assessmentItem;

	public CourseModule2(User user, User owner, CatalogItem catalogItem, Module mode, String itemId, String organizationId) {
		this.user = user;
		this.owner = owner;
		this.catalogItem = catalogItem;
		this.mode = mode;
		this.itemId = itemId;
		this.organizationId = organizationId;
	}

	public User getUser(Connection connection) {
		return user;
	}

	public User getOwner(Connection connection) {
		return owner;
	}

	public CatalogItem getCatalogItem(Connection connection) {
		return catalogItem;
	}

	public Module getMode() {
		return mode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	/** The chosen session, looked up in the catalog item the first time it is asked for. */
	public AssessmentItem getAssessmentItem(Connection connection) {
		if (assessmentItem == null && catalogItem != null) {
			assessmentItem = catalogItem.findAssessmentItem(itemId);
		}
		return assessmentItem;
	}

	public void setAssessmentItem(AssessmentItem assessmentItem) {
		this.assessmentItem = assessmentItem;
	}

	/** The id of the course the learner takes: that of the catalog item, where it is a course. */
	public String getCourseId() {
		return catalogItem instanceof Course ? ((Course) catalogItem).getCourseId() : null;
	}

	/** The id of the learning module the course stands in, where the catalog item is a course. */
	public String getModuleId() {
		return catalogItem instanceof Course ? ((Course) catalogItem).moduleId : null;
	}

	/** The offering (session) chosen. */
	public String getOfferingId() {
		return itemId;
	}
}
