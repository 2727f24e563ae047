package com.lorlator.appl.certification;

/**
 * The definition of a certificate (one row of certificate_definitions): its title, who issues it, whether its
 * award document may be linked, and the days of grace after an award expires.
 */
public class CertificateData {

	/**
	 * The id is the key AwardDataLoader reads the certificate's objectives by.
	 */
	private final String id;
	private final String title;
	private final String issuedBy;
	private final boolean awardLinkEnabled;
	private final int gracePeriodDays;

	/**
	 * Values are stored as given. gracePeriodDays is not checked, so zero or negative counts pass
	 * through.
	 */
	public CertificateData(String id, String title, String issuedBy, boolean awardLinkEnabled, int gracePeriodDays) {
		this.id = id;
		this.title = title;
		this.issuedBy = issuedBy;
		this.awardLinkEnabled = awardLinkEnabled;
		this.gracePeriodDays = gracePeriodDays;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public boolean isAwardLinkEnabled() {
		return awardLinkEnabled;
	}

	public int getGracePeriodDays() {
		return gracePeriodDays;
	}
}
