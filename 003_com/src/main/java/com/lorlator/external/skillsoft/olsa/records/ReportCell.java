/*
 * Serializable marker class with no fields or behaviour beyond its id.
 */
package com.lorlator.external.skillsoft.olsa.records;

import java.io.Serializable;

public final class ReportCell implements Serializable {
	private static final long serialVersionUID = -2943125618314816979L;
}
