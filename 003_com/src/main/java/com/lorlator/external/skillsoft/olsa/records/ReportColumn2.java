/*
 * Empty serializable record type; only the serialization id is declared.
 */
package com.lorlator.external.skillsoft.olsa.records;

import java.io.Serializable;

public final class ReportColumn2 implements Serializable {
	private static final long serialVersionUID = -8576732160575302563L;
}
