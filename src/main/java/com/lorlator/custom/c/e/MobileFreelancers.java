package com.lorlator.custom.c.e;

import com.lorlator.core.ContextManager;

/**
 * The customer feature for freelancers who buy courses through several organizations: their
 * organizations are looked up by membership rather than taken from their profile.
 */
public final class MobileFreelancers {

	/** The name of the feature that turns it on. */
	public static final String FEATURE = "mobileFreelancers";

	private MobileFreelancers() {
	}

	public static boolean isEnabled(final ContextManager context) {
		// On only when the context reports the feature named by FEATURE as enabled.
		return context.isFeatureEnabled(FEATURE);
	}
}
