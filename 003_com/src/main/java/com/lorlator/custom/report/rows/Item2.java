/*
 * Holds an item's name, description and category, bound to its owning ItemReport.
 */
package com.lorlator.custom.report.rows;

class Item2 {
	String	name;
	String	description;
	String	category;
	
	final ItemReport	owner;
	
	Item2(final ItemReport owner) {
		this.owner = owner;
	}
}
