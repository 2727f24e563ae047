package com.lorlator.custom.porsche.transcript;

import com.lorlator.custom.porsche.transcript.validation.ValidationStatus;
import com.lorlator.custom.porsche.tx.manager.model.TransactionDetail;

/**
 * A learner's certification for a learning item as validated against the transcript: its validation status and the
 * transaction it rests on.
 */
public class CertificationEntry {

	private final ValidationStatus status;
	private final TransactionDetail detail;

	public CertificationEntry(ValidationStatus status, TransactionDetail detail) {
		this.status = status;
		this.detail = detail;
	}

	/** The validation status of the entry; null for no entry. */
	public static ValidationStatus statusOf(CertificationEntry entry) {
		return entry == null ? null : entry.status;
	}

	/** The transaction the entry rests on; null for no entry. */
	public static TransactionDetail detailOf(CertificationEntry entry) {
		return entry == null ? null : entry.detail;
	}

	public ValidationStatus getStatus() {
		return status;
	}

	public TransactionDetail getDetail() {
		return detail;
	}
}
