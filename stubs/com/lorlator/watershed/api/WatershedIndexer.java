/*
 * Stand-in for the indexer of the Watershed reporting service (an outside learning record store
 * and analytics service): it sends the site's records to that service. No such service is reached
 * from this build, so a run sends nothing.
 */
package com.lorlator.watershed.api;

import java.sql.Connection;

/**
 * Sends the records read through a connection to the Watershed reporting service.
 */
public class WatershedIndexer {

	/** An indexer reading the records through the given connection. */
	public WatershedIndexer(Connection connection) {
	}

	/** Sends the records; no service is reached, so nothing is sent. */
	public void run() {
	}
}
