package com.lorlator.newreports.reportOptionsKey;

import java.io.IOException;

/**
 * A scheduled (batch) report that could not be written.
 */
public class BatchReportException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, it can pass through writers that declare only IOException.
	 */
	public BatchReportException(String message) {
		super(message);
	}
}
