/*
 * Serializable key that names a record by category and name; subclasses supply both values.
 */
package com.lorlator.appl.copy;

import java.io.Serializable;

public abstract class RecordKey implements Serializable {

	private static final long serialVersionUID = -6917613250358089444L;
	
	public abstract String getCategory();
	public abstract String getName();

}
