/*
 * Extends MatchFilter's rating and comment checks with required objectives, how, details and
 * past-target-date fields for one appraisal entry. Each requirement is fixed once in the
 * constructor from the configured columns and the comments-needed map. isValid then tests an
 * AppraisalData against these rules, and the parent's rating and comment checks run last.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EntryFilter extends MatchFilter {

	private final boolean objectivesRequired;

	private final boolean howRequired;
	
	private final boolean detailsRequired;

	private final boolean pastTargetDateRequired;

	/**
	 * A null template passes null for all three roles to the parent constructor.
	 */
	public EntryFilter(List<Column> columns,Map<Column,Boolean> commentsNeededMap, FieldValue template,	Participant activeRole, List<AppraisalRole> approverRoles) {
		
		super(columns, 
				template == null ? null : template.getAppraiseeRole(),
						template == null ? null : template.getAppraiserRole(), 
								template == null ? null : template.getAgreedRole(), 
										activeRole, approverRoles,commentsNeededMap);
		
		// A field is required only when its column is configured and the map holds exactly
		// Boolean.TRUE for it; a missing key or FALSE leaves it optional.
		this.objectivesRequired = columns.contains(Column.OBJECTIVES) && Boolean.TRUE.equals(commentsNeededMap.get(Column.OBJECTIVES));
		this.howRequired = columns.contains(Column.HOW) &&  Boolean.TRUE.equals(commentsNeededMap.get(Column.HOW));
		// Details carry one extra condition: the appraisee must be among the approver roles.
		this.detailsRequired = columns.contains(Column.DETAILS) && Boolean.TRUE.equals(commentsNeededMap.get(Column.DETAILS)) && AppraisalRole.APPRAISEE.isIn(approverRoles);		
		this.pastTargetDateRequired = columns.contains(Column.PAST_TARGET_DATE) && Boolean.TRUE.equals(commentsNeededMap.get(Column.PAST_TARGET_DATE));
	}
	
	public boolean isValid(AppraisalData data){
		//nothing is required if user chose NA.
		if(data.isNotApplicable()) {
			return true;
		}
		
		if(objectivesRequired && StringUtils.isBlank(data.getObjectives())){
			return false;
		}
		if(howRequired && StringUtils.isBlank(data.getHow())){
			return false;
		}
		if(detailsRequired && StringUtils.isBlank(data.getDetails())){
			return false;
		}
		
		// The past target date is checked only for null, because it is not a string.
		if(pastTargetDateRequired){
			if(data.getPastTargetDate() == null ){
				return false;
			}
		}
		
		// This point is reached only once all of this class's own checks have passed.
		return super.isValid(data.getAppraiseeRating(), data.getAppraiserRating(), data.getAgreedRating(),data.getAppraiseeComment(),data.getAppraiserComment());
	}
	

}
