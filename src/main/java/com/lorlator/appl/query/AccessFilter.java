package com.lorlator.appl.query;

/**
 * The filter that limits a search to the records an administrator may reach.
 */
public class AccessFilter {

	/** Whether the name loops of a selection stop after their first name; they never do here. */
	public static boolean useShortCircuit() {
		return false;
	}

	/** Whether a selection looks past its first name when looking one up; it always does here. */
	public static boolean useShortCircuitOnMiss() {
		return true;
	}

	private boolean unrestricted;
	private Selection group = new Selection();

	/** An unrestricted filter reaches every record, whatever its group names. */
	public boolean isUnrestricted() {
		return unrestricted;
	}

	/** The organizations, by name, the filter limits the search to. */
	public Selection getGroup() {
		return group;
	}

	/** Whether a record of the given organization passes: always where the data is shown unfiltered. */
	public boolean isAccessible(String organizationId, boolean showDataUnfiltered) {
		return showDataUnfiltered || unrestricted || group.containsName(organizationId);
	}
}
