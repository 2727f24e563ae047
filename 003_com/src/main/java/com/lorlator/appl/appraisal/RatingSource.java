/*
 * Supplies the current appraiser and appraisee values of a rating.
 */
package com.lorlator.appl.appraisal;

public interface RatingSource {

	public String getAppraiserValue();

	public String getAppraiseeValue();

}
