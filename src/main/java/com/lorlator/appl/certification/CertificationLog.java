package com.lorlator.appl.certification;

import com.lorlator.util.logging.BaseLogger;

/**
 * The log of the certification work: the events it records by their code, written to the
 * application's logger.
 */
public class CertificationLog {

	private final BaseLogger logger;

	public CertificationLog(BaseLogger logger) {
		this.logger = logger;
	}

	public BaseLogger getLogger() {
		return logger;
	}

	/** Records the event of the given code. */
	public void record(int eventCode) {
		// Only the code is written, with no user or certificate to tell the events apart.
		logger.debug("certification event " + eventCode);
	}
}
