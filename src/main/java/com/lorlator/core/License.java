package com.lorlator.core;

import java.util.Collections;
import java.util.Set;

/**
 * The licence of the installation as pages ask it. No licence key is installed with this build, so
 * nothing is licensed: no right, and no feature.
 */
public final class License {

	/**
	 * No right is licensed, whatever is asked, so pages that gate on it always take the unlicensed
	 * branch.
	 */
	public boolean isLicensed(final Enum<?> right) {
		return false;
	}

	/** Whether a valid licence is installed: none is. */
	public boolean isValid() {
		return false;
	}

	/**
	 * The set is empty but never null, so callers can iterate without a check.
	 */
	public Set<Feature> getFeatures() {
		return Collections.emptySet();
	}
}
