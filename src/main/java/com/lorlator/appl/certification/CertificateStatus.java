package com.lorlator.appl.certification;

/**
 * Whether a certificate may be issued.
 */
public enum CertificateStatus {
	/**
	 * A record's status may also be null, since its field has no default.
	 */
	ACTIVE,
	INACTIVE
}
