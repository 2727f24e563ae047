package com.lorlator.integration.session;

import com.lorlator.provider.MeetingProvider;

/**
 * A session held at a virtual classroom service.
 */
public interface VirtualSession {

	/** The title of the session. */
	String getTitle();

	/** The service that holds the session. */
	MeetingProvider getServiceType();

	/** What tells the session apart. */
	String getKey();
}
