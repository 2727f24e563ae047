// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * The answer to a metadata request: the handle to poll with.
 */
public class InitiateAssetMetaDataResponse {

	private String handle;

	public InitiateAssetMetaDataResponse(final String handle) {
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}
}
