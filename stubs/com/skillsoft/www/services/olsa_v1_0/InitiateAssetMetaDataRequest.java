// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * Starts the making of the metadata of the customer's assets.
 */
public class InitiateAssetMetaDataRequest {

	private final String customerId;
	private final AssetInitiationMode initiationMode;
	private final AssetMetadataFormat metadataFormat;

	public InitiateAssetMetaDataRequest(final String customerId, final AssetInitiationMode initiationMode,
			final AssetMetadataFormat metadataFormat) {
		this.customerId = customerId;
		this.initiationMode = initiationMode;
		this.metadataFormat = metadataFormat;
	}

	public String getCustomerId() {
		return customerId;
	}

	public AssetInitiationMode getInitiationMode() {
		return initiationMode;
	}

	public AssetMetadataFormat getMetadataFormat() {
		return metadataFormat;
	}
}
