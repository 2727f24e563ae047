/*
 * Final serializable class with no state apart from its id.
 */
package com.lorlator.external.skillsoft.olsa.records;

import java.io.Serializable;

public final class ReportRow implements Serializable {
	
	private static final long serialVersionUID = -8190519487733631359L;
}
