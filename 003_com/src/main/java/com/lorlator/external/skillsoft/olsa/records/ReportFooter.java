/*
 * Serializable class carrying nothing but its serialization version id.
 */
package com.lorlator.external.skillsoft.olsa.records;

import java.io.Serializable;

public final class ReportFooter implements Serializable {
	private static final long serialVersionUID = 6830868628184718746L;
}
