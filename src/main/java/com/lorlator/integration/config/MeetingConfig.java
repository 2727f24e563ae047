package com.lorlator.integration.config;

import com.lorlator.provider.MeetingProvider;

/**
 * The connection settings of a virtual classroom service.
 */
public interface MeetingConfig {

	/** The service the settings are for. */
	MeetingProvider getProvider();

	/** What tells the meeting apart at the service. */
	String getIdentifier();

	/** The token the service is called with. */
	String getAccessToken();
}
