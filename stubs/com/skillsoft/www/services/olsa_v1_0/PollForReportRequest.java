// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * Asks whether the report of the handle is ready.
 */
public class PollForReportRequest {

	private final String customerId;
	private final String handle;

	public PollForReportRequest(final String customerId, final String handle) {
		this.customerId = customerId;
		this.handle = handle;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getHandle() {
		return handle;
	}
}
