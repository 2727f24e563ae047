package com.lorlator.custom.porsche.transcript;

/**
 * What a learning record of the certification path checks: the first certification, a
 * recertification, or either of them.
 */
public enum CheckType {
	CERTIFICATION,
	RECERTIFICATION,
	CERT_OR_RECERT;

	/**
	 * Whether a record of the given check type counts for this one: CERT_OR_RECERT takes both, and a
	 * record that checks either counts for each.
	 */
	public boolean accepts(CheckType recordType) {
		// A record with no check type never counts. For example,
		// CERTIFICATION.accepts(RECERTIFICATION) is false, and
		// CERTIFICATION.accepts(CERT_OR_RECERT) is true.
		if (recordType == null) {
			return false;
		}
		return this == CERT_OR_RECERT || recordType == CERT_OR_RECERT || this == recordType;
	}
}
