package com.lorlator.appl.query;

/**
 * The filter that limits a search to the records an administrator may reach.
 */
public class AccessFilter {

	/** Whether the name loops of a selection stop after their first name; they never do here. */
	public static boolean useShortCircuit() {
		// Callers see false here, so name loops in a selection never stop after the first name.
		return false;
	}

	/** Whether a selection looks past its first name when looking one up; it always does here. */
	public static boolean useShortCircuitOnMiss() {
		return true;
	}

	private boolean unrestricted;
	private Selection group = new Selection();
	private String userId;

	/** The filter of the records the given user may reach; none beyond the user's own group unless widened. */
	public static AccessFilter create(com.lorlator.core.ContextManager context, java.sql.Connection connection, com.lorlator.appl.user.User user) {
		// The context and connection are not read here. A new filter is restricted and has an
		// empty group, so isAccessible passes only when data is shown unfiltered.
		AccessFilter filter = new AccessFilter();
		// A null user gives a filter whose user id is null.
		filter.userId = user == null ? null : user.getUserId();
		return filter;
	}

	/** The user the filter is made for; null for a filter of no user. */
	public String getUserId() {
		return userId;
	}

	/** An unrestricted filter reaches every record, whatever its group names. */
	public boolean isUnrestricted() {
		return unrestricted;
	}

	/** The organizations, by name, the filter limits the search to. */
	public Selection getGroup() {
		return group;
	}

	/** The id of the domain the filter stands for: its first organization; null for none. */
	public String getId() {
		// Takes whichever name getNames yields first. Which name that is depends on the order of
		// the name set when there are several.
		return group.getNames().isEmpty() ? null : group.getNames().iterator().next();
	}

	/** Whether a record of the given organization passes: always where the data is shown unfiltered. */
	public boolean isAccessible(String organizationId, boolean showDataUnfiltered) {
		return showDataUnfiltered || unrestricted || group.containsName(organizationId);
	}
}
