package com.lorlator.appl.user.name;

/**
 * The name of a user found by a search: the user's pid and names, with the internal id, the masked
 * reference code and the contact data the hit carries, and a name suffix shown after the name.
 */
public class DefaultUserName extends UserName {
	private static final long serialVersionUID = 6083417298465093211L;

	private final String internalId;
	private final String maskedCode;
	private final String phone;
	private final String address;
	private String suffix = "";

	public DefaultUserName(final String pid, final String familyName, final String givenName, final String maskedCode) {
		// The short form leaves the internal id, phone and address null.
		this(pid, familyName, givenName, null, maskedCode, null, null);
	}

	public DefaultUserName(final String pid, final String familyName, final String givenName, final String internalId,
			final String maskedCode, final String phone, final String address) {
		// The superclass takes the given name before the family name, the reverse of this
		// constructor's order.
		super(pid, givenName, familyName);
		this.internalId = internalId;
		this.maskedCode = maskedCode;
		this.phone = phone;
		this.address = address;
	}

	public void setSuffix(final String suffix) {
		// Null becomes empty, so format never meets a null suffix.
		this.suffix = suffix == null ? "" : suffix;
	}

	/**
	 * The name as the superclass gives it, followed by the suffix where there is one.
	 */
	@Override
	public String format(final boolean familyNameFirst, final boolean withMiddleName) {
		final String name = super.format(familyNameFirst, withMiddleName);
		// An empty suffix leaves the name as it is. Otherwise one space joins them, e.g. "Ann Lee"
		// and "Jr" give "Ann Lee Jr".
		return suffix.isEmpty() ? name : name + " " + suffix;
	}
}
