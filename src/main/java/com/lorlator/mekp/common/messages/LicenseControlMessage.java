package com.lorlator.mekp.common.messages;

import com.lorlator.mekp.common.configuration.MekpLicenseProperties;

/**
 * The host's answer to a licence control request: the licence properties it issues the node.
 */
public class LicenseControlMessage extends BaseMessage {

	/**
	 * There is no setter. The field is filled when the message is read from JSON and is null
	 * otherwise.
	 */
	private MekpLicenseProperties properties;

	public MekpLicenseProperties getProperties() {
		return properties;
	}
}
