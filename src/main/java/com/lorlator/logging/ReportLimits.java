package com.lorlator.logging;

/**
 * The settings of the audit roster of a context (LoggerFactory): whether its entries are written.
 */
public class ReportLimits {

	/**
	 * Fixed at construction; a roster holding this instance sees the same setting for its whole
	 * life.
	 */
	private final boolean enabled;

	public ReportLimits(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
