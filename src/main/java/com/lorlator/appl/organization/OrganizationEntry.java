package com.lorlator.appl.organization;

/**
 * An organization as a selection lists it: its id and name, and whether charges may be billed
 * to it (null when not known).
 */
public class OrganizationEntry {

	private final String id;
	private final String name;
	private final Boolean charges;

	public OrganizationEntry(String id, String name, Boolean charges) {
		this.id = id;
		this.name = name;
		this.charges = charges;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** True only if the organization is known to accept charges. */
	public boolean allowsCharges() {
		return Boolean.TRUE.equals(charges);
	}
}
