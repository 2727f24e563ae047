package com.lorlator.appl.exchange;

/**
 * Builds {@link OAuth2Credentials}: the account's id, name and mailbox, the Azure tenant
 * (access detail), the application's client id (actor label) and its client secret (access token).
 */
public class OAuth2CredentialsBuilder {

	private String id;
	private String name;
	private String email;
	private String accessDetail;
	private String actorLabel;
	private String accessToken;

	/**
	 * Each setter returns the builder for chaining; parts never set stay null.
	 */
	public OAuth2CredentialsBuilder id(final String id) {
		this.id = id;
		return this;
	}

	public OAuth2CredentialsBuilder name(final String name) {
		this.name = name;
		return this;
	}

	public OAuth2CredentialsBuilder email(final String email) {
		this.email = email;
		return this;
	}

	public OAuth2CredentialsBuilder accessDetail(final String accessDetail) {
		this.accessDetail = accessDetail;
		return this;
	}

	public OAuth2CredentialsBuilder actorLabel(final String actorLabel) {
		this.actorLabel = actorLabel;
		return this;
	}

	public OAuth2CredentialsBuilder accessToken(final String accessToken) {
		this.accessToken = accessToken;
		return this;
	}

	public OAuth2Credentials build() {
		// The first and fifth constructor arguments are always null; the Azure tenant, client id,
		// mailbox and client secret fill the rest in that order.
		final OAuth2Credentials credentials = new OAuth2Credentials(null, accessDetail, actorLabel, email, null, accessToken);
		// Id and name are set afterwards because the constructor does not take them.
		credentials.setId(id);
		credentials.setName(name);
		credentials.setEmail(email);
		return credentials;
	}
}
