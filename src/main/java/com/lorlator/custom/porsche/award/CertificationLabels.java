package com.lorlator.custom.porsche.award;

/**
 * The states a certification award passes through.
 */
public final class CertificationLabels {

	private CertificationLabels() {
	}

	/**
	 * Where an award stands: no certificate yet, awarded but not yet confirmed, or valid.
	 */
	public enum AwardStatus {
		/**
		 * Declared in award order, which ordinal and compareTo follow.
		 */
		NO_CERTIFICATE,
		PENDING_AWARD,
		VALID
	}
}
