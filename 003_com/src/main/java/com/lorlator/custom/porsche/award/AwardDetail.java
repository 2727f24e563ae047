/*
 * Carries one user's award details: name, description, date window, all and completed activities,
 * and the rule, program, channel, category and user status that apply. Everything passed to the
 * constructor is final. Only remarks, reference and comment can change later; each stays null
 * until its setter is called.
 */
package com.lorlator.custom.porsche.award;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.custom.porsche.tx.manager.model.Activity2;
import com.lorlator.custom.porsche.tx.manager.model.Category;
import com.lorlator.custom.porsche.tx.manager.model.Channel;
import com.lorlator.custom.porsche.tx.manager.model.Program;
import com.lorlator.custom.porsche.tx.manager.model.Rule2;

import java.sql.Timestamp;
import java.util.List;

public class AwardDetail {
	private final UserName userName;
	private final String description;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private final List<Activity2> activities;
	private final List<Activity2> completedActivities;
	private final Rule2 rule;
	private final Program program;
	private final Channel channel;
	private final Category category;
	private final UserStatus profile;

	/**
	 * Set only through setters after construction, never by the constructor.
	 */
	private String remarks;
	private String reference;
	private String comment;
	
	/**
	 * Parameter order differs from field order: endDate comes after the two activity lists, so a
	 * positional caller must not swap it with startDate.
	 */
	public AwardDetail(
		String userId, String firstName, String middleName, String lastName,
		String description, Timestamp startDate, List<Activity2> activities,
		List<Activity2> completedActivities, Timestamp endDate, Rule2 rule,
		Program program, Channel channel, Category category, UserStatus profile) {

		// userId is the first parameter but goes last into UserName, after the three name parts.
		this.userName = new UserName(firstName, middleName, lastName, userId);
		this.description = description;
		this.startDate = startDate;
		// Both lists are stored by reference, so later changes by the caller show through
		// getActivities and getCompletedActivities.
		this.activities = activities;
		this.completedActivities = completedActivities;
		this.endDate = endDate;
		this.rule = rule;
		this.program = program;
		this.channel = channel;
		this.category = category;
		this.profile = profile;
	}

	/**
	 * Read from the UserName built in the constructor, since no separate id field exists.
	 */
	public final String getUserId() {
		return userName.getUserId();
	}

	public final UserName getUserName() {
		return userName;
	}

	public final String getDescription() {
		return description;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public List<Activity2> getActivities() {
		return activities;
	}

	public List<Activity2> getCompletedActivities() {
		return completedActivities;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public Rule2 getRule() {
		return rule;
	}

	public Program getProgram() {
		return program;
	}

	public Channel getChannel() {
		return channel;
	}

	public Category getCategory() {
		return category;
	}

	public UserStatus getProfile() {
		return profile;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
