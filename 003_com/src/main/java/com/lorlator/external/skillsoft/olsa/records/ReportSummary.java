/*
 * Stateless serializable type declaring only a serialization version id.
 */
package com.lorlator.external.skillsoft.olsa.records;

import java.io.Serializable;

public final class ReportSummary implements Serializable {
	
	private static final long serialVersionUID = -5921729009220193398L;
}
