package com.lorlator.appl.field;

import java.io.Serializable;

/**
 * The value of a form field, by the field's name in the map of a form's values.
 */
public class FieldValue implements Serializable {

	/**
	 * A fixed version id keeps serialized values readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
}
