package com.lorlator.appl.appraisal;

/**
 * The state of an appraisal form whose sections' settings are shown: the participant chain of the
 * form, the administration level of the user viewing it (0 for none), and how often it has been
 * submitted (a submitted form's settings are read-only).
 */
public class FormData {

	/**
	 * Public and not final, so it can change after construction. The chain and admin level are
	 * fixed.
	 */
	public int submitCount;

	private final AppraisalChain chain;
	private final int adminLevel;

	public FormData(AppraisalChain chain, int adminLevel, int submitCount) {
		this.chain = chain;
		this.adminLevel = adminLevel;
		this.submitCount = submitCount;
	}

	public AppraisalChain getChain() {
		return chain;
	}

	public int getAdminLevel() {
		return adminLevel;
	}
}
