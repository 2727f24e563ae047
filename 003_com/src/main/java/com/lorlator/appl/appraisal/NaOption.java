package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public class NaOption {
	
	private final boolean enabled;

	public NaOption(boolean  enabled) {
		this.enabled = enabled;		
	}
	
	
	/**
	 * NA option can be edited when the column supports it, the option is enabled,
	 * the data is not historical and the given role may rate that column.
	 * 
	 * @param column - to determine whether na option is selectable in the specific column 
	 * @param ratingSource - source of the current appraiser and appraisee values
	 * @return {@code true} if option can be shown else {@code false}
	 */
	public boolean canEdit(Column column,RatingSource ratingSource, AppraisalRole role,boolean historical) {
		return this.canEdit(column,ratingSource,Collections.singletonList(role),historical);
	}

	public boolean canEdit(Column column,RatingSource ratingSource,List<AppraisalRole> roles,boolean historical){
		return this.canEdit(column,ratingSource == null ? null : ratingSource.getAppraiserValue(), 
				ratingSource == null ? null : ratingSource.getAppraiseeValue(),roles,historical);
	}

	public boolean canEdit(Column column,String appraiserValue, String appraiseeValue, List<AppraisalRole> roles, boolean historical) {

		//user can never select na option if it is disabled for the context of the given column
		if(!column.isNaAllowed()){
			return false;
		}
		if(!this.isEnabled()){
			return false;
		}
		
		if(historical){
			return false;
		}

		//administrators never get the NA option
		if(AppraisalRole.ADMINISTRATOR.isIn(roles)){			
			return false;
		}

		boolean canEdit=false;

		switch(column){
		case APPRAISER_RATING:
			//APPRAISEE role shall never event get to appraiser rating.
			if(!AppraisalRole.APPRAISEE.isIn(roles)){
				if(StringUtils.isBlank(appraiserValue) || historical == false){
					canEdit = true;
				}
			}
			break;
		case APPRAISEE_RATING:
			if(AppraisalRole.APPRAISEE.isIn(roles)){
				if(StringUtils.isBlank(appraiseeValue) || historical == false){
					canEdit = true;
				}
			}
			break;

		case AGREED_RATING:
			canEdit = false; 
			break;
		case REVIEWER_RATING:
			canEdit = false; 
			break;
		default:
			canEdit = false;
			break;
		}
		return canEdit;
	}

	private static final String key=decode("");

	// XOR-decodes a string stored in scrambled form
	private static String decode(String scrambled) {
		char[] chars = scrambled.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 228;
				break;
			case 1:
				mask = 34;
				break;
			case 2:
				mask = 230;
				break;
			case 3:
				mask = 7;
				break;
			case 4:
				mask = 14;
				break;
			case 5:
				mask = 228;
				break;
			default:
				mask = 38;
				break;
			}
			chars[index] = (char) (chars[index] ^ (25 ^ mask));
		}
		return new String(chars).intern();
	}

	public String localizedText(ResourceBundle rb){
		return rb.getString(key);
	}

	public boolean isEnabled() {
		return enabled;
	}
}
