/*
 * Immutable holder that pairs a named value with enabled, read-only and visible flags and an
 * ESignature rule; every field is public, final and set only in the constructor.
 */
package com.lorlator.appl.user.model;

import com.lorlator.appl.esignature.ESignature;

public final class UserContext
{
	public final String name, value;

	public final boolean enabled, readOnly, visible;
	public final ESignature signatureRule;

	public UserContext(String name, String value, boolean enabled, boolean readOnly, boolean visible, ESignature signatureRule)
	{
		this.name = name;
		this.value = value;
		this.enabled = enabled;
		this.readOnly = readOnly;
		this.visible = visible;
		this.signatureRule = signatureRule;
	}
}
