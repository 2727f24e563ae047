/*
 * Stand-in for the JAXB binding of the same name generated from the Vitero group web service
 * schema: a group as the service lists it.
 */
package de.vitero.schema.group;

/**
 * A group of a customer: its id and name.
 */
public class Grouptype {

	/**
	 * Unlike JAXB output, no setters.
	 */
	protected int id;
	protected String name;
	protected int customerid;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCustomerid() {
		return customerid;
	}
}
