// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * The answer to a poll for ready metadata: where to fetch it.
 */
public class PollForAssetMetaDataResponse {

	private java.net.URI olsaURL;

	public PollForAssetMetaDataResponse(final java.net.URI olsaURL) {
		this.olsaURL = olsaURL;
	}

	public java.net.URI getOlsaURL() {
		return olsaURL;
	}
}
