package com.lorlator.appl.appraisal;

/**
 * The response given to an appraisal form: the appraisee's value, the appraiser's value and the
 * value agreed between them.
 */
public class AppraisalResponse {

	private String appraiseeValue;
	private String appraiserValue;
	private String agreedValue;

	public String getAppraiseeValue() {
		return appraiseeValue;
	}

	public String getAppraiserValue() {
		return appraiserValue;
	}

	public String getAgreedValue() {
		return agreedValue;
	}
}
