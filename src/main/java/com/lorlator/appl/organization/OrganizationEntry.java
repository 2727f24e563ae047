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
		// A null charges, for an organization not known, gives false.
		return Boolean.TRUE.equals(charges);
	}

	/**
	 * A list to choose which of the user's organizations a purchase is charged to (request
	 * parameter organizationId), the user's first organization chosen.
	 */
	public static org.apache.ecs.Element createSelector(java.sql.Connection connection, com.lorlator.core.ContextManager context,
			com.lorlator.appl.user.User user, java.util.ResourceBundle bundle) {
		org.apache.ecs.html.Select select = new org.apache.ecs.html.Select("organizationId");
		// The first organization of findOrganizations' order, by position then name, is selected.
		// A user without organizations gets an empty list.
		boolean first = true;
		for (OrganizationEntry organization : new OrganizationQuery(connection).listOrganizations(user.getId())) {
			// The option's value is the id sent as organizationId; its text is the name.
			org.apache.ecs.html.Option option = new org.apache.ecs.html.Option(organization.getId()).addElement(organization.getName());
			option.setSelected(first);
			select.addElement(option);
			first = false;
		}
		return select;
	}
}
