// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * The answer to a report request: the handle to poll with.
 */
public class HandleResponse {

	private String handle;

	public HandleResponse(final String handle) {
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}
}
