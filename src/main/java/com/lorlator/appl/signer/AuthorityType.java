package com.lorlator.appl.signer;

import java.util.ResourceBundle;

/**
 * What a certificate states about its signer's authority: the signer's title, e-mail address or
 * organization. A type applies to a signer who has that detail.
 */
public enum AuthorityType {

	TITLE("title"),
	EMAIL("email"),
	ORGANIZATION("organization");

	private final String key;

	AuthorityType(String key) {
		this.key = key;
	}

	/** Its key in forms. */
	public String getKey() {
		return key;
	}

	public String getLabel(ResourceBundle bundle) {
		// The bundle key is the type's key with a prefix, e.g. "certificate.authority.email"; a
		// missing key throws MissingResourceException.
		return bundle.getString("certificate.authority." + key);
	}

	/** The signer's detail of this type; empty where the signer has none. */
	public String resolveFor(SignerDetails signer) {
		final String detail;
		switch (this) {
		case TITLE:
			detail = signer.getTitle();
			break;
		case EMAIL:
			detail = signer.getEmail();
			break;
		// ORGANIZATION lands here, and so would any constant added without a case of its own.
		default:
			detail = signer.getOrganization();
			break;
		}
		return detail == null ? "" : detail;
	}
}
