/*
 * Stand-in for the JAXB binding of the same name generated from the Vitero group web service
 * schema: a group with its members.
 */
package de.vitero.schema.group;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a customer with the users that belong to it and their roles.
 */
public class Completegrouptype extends Grouptype {

	protected List<Participant> participant;

	/** The members of the group; the live list, never null. */
	public List<Participant> getParticipant() {
		if (participant == null) {
			participant = new ArrayList<Participant>();
		}
		return participant;
	}

	/**
	 * A member of the group: the user id and the role code of the user in the group.
	 */
	public static class Participant {

		/**
		 * Unlike JAXB output, this stub has no setters.
		 */
		protected int userid;
		protected int role;

		public int getUserid() {
			return userid;
		}

		public int getRole() {
			return role;
		}
	}
}
