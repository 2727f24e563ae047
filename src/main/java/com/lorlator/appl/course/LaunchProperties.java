package com.lorlator.appl.course;

/**
 * How a course's content starts: the launch interface (its kind), the single item (SCO) it opens
 * directly, if any, and the content organization.
 */
public class LaunchProperties {

	public final int launchInterface;
	public final String sco;
	public final String organizationId;

	/**
	 * Values are kept as given and not checked; sco stays null where nothing is opened directly.
	 */
	public LaunchProperties(int launchInterface, String sco, String organizationId) {
		this.launchInterface = launchInterface;
		this.sco = sco;
		this.organizationId = organizationId;
	}
}
