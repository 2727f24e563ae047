/*
 * Decides which ratings and comments must be non-blank for the appraisee, appraiser and agreed
 * columns. The constructor works out each requirement once from the configured columns, the
 * approver roles, the participant roles and the comments-needed map. isValid then checks the
 * supplied values against these flags.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MatchFilter {

	/**
	 * Each flag is final and fixed at construction, so a filter reflects the roles and active
	 * participant at that moment.
	 */
	private final boolean appraiseeRatingRequired;
	private final boolean appraiserRatingRequired;
	private final boolean agreedRatingRequired;
	private final boolean appraiseeCommentsRequired;
	private final boolean appraiserCommentsRequired;


	public MatchFilter(List<Column> columns,Participant appraiseeRole,Participant appraiserRole,Participant agreedRole,Participant activeRole,
			List<AppraisalRole> approverRoles, Map<Column,Boolean> commentsNeededMap) {
		this.appraiseeRatingRequired = requiresAppraiseeRating(columns,approverRoles,appraiseeRole,activeRole);
		this.appraiserRatingRequired = requiresAppraiserRating(columns,approverRoles,appraiserRole,activeRole);
		this.agreedRatingRequired = requiresAgreedRating(columns,approverRoles,agreedRole,activeRole);
		this.appraiseeCommentsRequired = requiresAppraiseeComments(columns,approverRoles,commentsNeededMap);
		this.appraiserCommentsRequired = requiresAppraiserComments(columns,approverRoles,commentsNeededMap);
	}

	private boolean requiresAppraiseeRating(List<Column> columns,List<AppraisalRole> approverRoles, Participant appraiseeRole, Participant activeRole) {
		// When this holds, appraiseeRole must not be null, because equals is called on it.
		boolean condition = AppraisalRole.APPRAISEE.isIn(approverRoles) && columns.contains(Column.APPRAISEE_RATING); 
		if(condition){	 
			if(appraiseeRole.equals(activeRole)){ 
				return true;
			}else{				
				return false;
			}
		}
		return false;
	}

	private boolean requiresAppraiseeComments(List<Column> columns,List<AppraisalRole> approverRoles, Map<Column,Boolean> commentsNeededMap) {
		// Comment requirements depend only on the column, the approver roles and the map, not on
		// the active participant.
		boolean condition = AppraisalRole.APPRAISEE.isIn(approverRoles) && columns.contains(Column.APPRAISEE_COMMENTS);
		if(condition){	
			// Only an explicit Boolean.TRUE counts; a missing key means not required.
			if(Boolean.TRUE.equals(commentsNeededMap.get(Column.APPRAISEE_COMMENTS))){
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	private boolean requiresAppraiserComments(List<Column> columns, List<AppraisalRole> approverRoles, Map<Column,Boolean> commentsNeededMap) {
		boolean condition = AppraisalRole.APPRAISER.isIn(approverRoles) && columns.contains(Column.APPRAISER_COMMENTS);
		if(condition){	
			if(Boolean.TRUE.equals(commentsNeededMap.get(Column.APPRAISER_COMMENTS))){
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Appraiser Rating is required, if 
	 * <ul>
	 *  <li>Approver roles contains appraiser role</li>
	 *  <li>Column configuration includes Appraiser Rating</li>
	 *  <li>Active Role is same as the appraiser role</li>
	 * </ul>
	 */
	private boolean requiresAppraiserRating(List<Column> columns, List<AppraisalRole> approverRoles, Participant appraiserRole, Participant activeRole) {
		boolean condition = AppraisalRole.APPRAISER.isIn(approverRoles) && columns.contains(Column.APPRAISER_RATING);
		if(condition){	 
			if(appraiserRole.equals(activeRole)){ 
				return true;
			}else{				
				return false;
			}
		}
		return false;
	}

	private boolean requiresAgreedRating(List<Column> columns, List<AppraisalRole> approverRoles, Participant agreedRole, Participant activeRole) {
		// The agreed rating ignores approverRoles. When the column is present, agreedRole must not
		// be null.
		if(columns.contains(Column.AGREED_RATING) && agreedRole.equals(activeRole)){
			return true;
		}
		return false;
	}

	/**
	 * Checks run in field order, and the first blank required value returns false.
	 * StringUtils.isBlank treats null, "" and whitespace as blank. For example, if only the
	 * appraiser rating is required, appraiserRating "  " fails while a null appraisee rating
	 * passes.
	 */
	public boolean isValid(String appraiseeRating,String appraiserRating,String agreedRating,String appraiseeComment,String appraiserComment){
		if(appraiseeRatingRequired && StringUtils.isBlank(appraiseeRating)){
			return false;
		}

		if(appraiserRatingRequired && StringUtils.isBlank(appraiserRating)){
			return false;
		}

		if(agreedRatingRequired && StringUtils.isBlank(agreedRating)){
			return false;
		}

		if(appraiseeCommentsRequired && StringUtils.isBlank(appraiseeComment)){
			return false;
		}

		if(appraiserCommentsRequired && StringUtils.isBlank(appraiserComment)){
			return false;
		}
		return true;
	}

}
