package com.lorlator.report.labels;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.dataload.loaders.SyncOptions;

/**
 * One run of saving synchronized records: the e-signature it is made under (none where no
 * signature applies) and its options.
 */
public class SyncSession {

	/**
	 * Null where no signature applies. Both values are fixed for the life of the session.
	 */
	private final ESignature2 eSignature;
	private final SyncOptions options;

	public SyncSession(ESignature2 eSignature, SyncOptions options) {
		this.eSignature = eSignature;
		this.options = options;
	}
}
