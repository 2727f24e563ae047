package com.lorlator.appl.signer;

/**
 * The person who signs certificates: name, title and the e-mail address and organization they
 * sign for.
 */
public class SignerDetails {

	/**
	 * Every detail may be null; AuthorityType.resolveFor answers an empty string for a missing
	 * title, e-mail address or organization.
	 */
	private final String name;
	private final String title;
	private final String email;
	private final String organization;

	public SignerDetails(String name, String title, String email, String organization) {
		this.name = name;
		this.title = title;
		this.email = email;
		this.organization = organization;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getEmail() {
		return email;
	}

	public String getOrganization() {
		return organization;
	}
}
