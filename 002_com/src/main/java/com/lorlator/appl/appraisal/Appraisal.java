/*
 * Holds one appraisal's definition: its identity, owner, dates, enabled sections, scale, access
 * scopes per appraiser role and an assignment. Most fields are fixed at construction. The start
 * date, end date and assignment can change later. Assignments always pass through setAssignment,
 * so a DA_OF_DA type never keeps a user. equals compares the role scopes and the scalar fields but
 * ignores the assignment and the remark.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.BooleanStrings;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class Appraisal {
	
	public final String code;

	public final String title;
	
	public final AppraisalKind type;
	
	public final Timestamp created;

	public final UserName owner;
	
	/**
	 * The constructor fills this map with three roles; getAppraiser returns null for any role
	 * without an entry.
	 */
	private final Map<AppraiserRole,AccessScope> visibilities=new HashMap<AppraiserRole,AccessScope>();

	private final ScaleType scale;

	public final int count;
	
	public final String description;
	
	public final boolean futurePlanning;
	
	public final String comment;
	
	public final boolean pastAchievements;
	
	public Timestamp startDate; 
	
	public Timestamp endDate;
	
	private AssignmentType assignmentType;
	
	private UserName assignedUser;

	private String remark;

	public Appraisal(String code, String title, Timestamp created, UserName owner, AppraisalKind type,
			boolean pastAchievements, boolean futurePlanning, AccessScope appraiserVisibility,
			AccessScope createVisibility, int count, AccessScope superAppraiserVisibility,
			String comment, String description,
			Timestamp startDate, Timestamp endDate, ScaleType scale, AssignmentType assignmentType, UserName assignedUser, String remark) {
		this.code=code;
		this.title=title;
		this.created=created;
		this.owner=owner;
		this.type=type;
		this.pastAchievements=pastAchievements;
		this.comment=comment;
		this.futurePlanning=futurePlanning;
		this.description=description;
		this.visibilities.put(AppraiserRole.CHANGE_APPRAISER,appraiserVisibility);
		this.visibilities.put(AppraiserRole.CREATE_APPRAISAL,createVisibility);
		this.count=count;
		this.visibilities.put(AppraiserRole.CHANGE_SUPER_APPRAISER,superAppraiserVisibility);
		this.startDate=startDate;
		this.endDate=endDate;
		this.scale=scale;
		// Going through setAssignment instead of setting the fields directly applies the DA_OF_DA
		// rule here as well.
		this.setAssignment(assignmentType, assignedUser);
		this.remark=remark;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null) return false;
		Appraisal that=(Appraisal) o;
		// Checks the scope of every AppraiserRole value first, comparing by reference; the first
		// mismatch returns false before any other field is compared.
		for (AppraiserRole r: AppraiserRole.values()) if (this.getAppraiser(r)!=that.getAppraiser(r)) return false;
		return
				BooleanStrings.isEqual(this.code,that.code)&&
				BooleanStrings.isEqual(this.title,that.title)&&
				this.owner.equals(that.owner)&&
				BooleanStrings.isEqual(this.created,that.created)&&
				this.type==that.type&&
				this.pastAchievements==that.pastAchievements&&
				this.comment.equals(that.comment)&&
				this.futurePlanning==that.futurePlanning&&
				this.description.equals(that.description)&&
				this.count==that.count&&
				BooleanStrings.isEqual(this.startDate,that.startDate)&&
				BooleanStrings.isEqual(this.endDate,that.endDate)&&
				this.scale==that.scale
				;
	}

	public String getCode() {
		return code;
	}

	public ScaleType getScale() {
		return scale;
	}

	public String getTitle() {
		return title;
	}

	public AppraisalKind getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public Timestamp getCreated() {
		return created;
	}

	public UserName getOwner() {
		return owner;
	}
	
	/**
	 * Only the past-achievement and future-planning sections can be switched off; every other
	 * section kind reports enabled.
	 */
	public boolean isSectionEnabled(RecordKind section) {
		if (section==RecordKind.PAST_ACHIEVEMENTS) return pastAchievements;
		if (section==RecordKind.FUTURE_PLANNING) return futurePlanning;
		return true;
	}
	
	public AccessScope getAppraiser(AppraiserRole role) {
		return visibilities.get(role);
	}

	public void setStartDate(Timestamp sd) {
		this.startDate=sd;
	}

	public void setEndDate(Timestamp ed) {
		this.endDate=ed;
	}

	public AssignmentType getAssignmentType() {
		return assignmentType;
	}

	public UserName getAssignedUser() {
		// The stored user is returned only for SPECIFIC_USER; any other type returns null, even if
		// a user was stored before the type changed.
		if (this.assignmentType==AssignmentType.SPECIFIC_USER) return assignedUser;
		else return null;
	}
	
	public String getAssignedUserName() {
		// Passes the null through, so callers get null instead of an exception when no specific
		// user applies.
		UserName u=this.getAssignedUser();
		if (u!=null) return u.getName();
		else return null;
	}

	public void setAssignment(AssignmentType type, UserName user) {
		this.assignmentType=type;
		// a DA_OF_DA assignment keeps no specific user
		if (type==AssignmentType.DA_OF_DA) user=null;
		this.assignedUser=user;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * A count of zero or below means the appraisal has no count.
	 */
	public boolean hasCount() {	
		return count>0;
	}
}
