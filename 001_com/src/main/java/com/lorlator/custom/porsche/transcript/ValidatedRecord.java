/*
 * Holds a learning id with an optional primary and fallback certification entry, and rejects a
 * primary that carries a detail without being valid. The getters wrap the entries in Optionals.
 * getPrimaryDetail returns null when there is no primary, which isPendingRetake treats as nothing
 * to check.
 */
package com.lorlator.custom.porsche.transcript;

import com.lorlator.custom.porsche.transcript.validation.ValidationStatus;
import com.lorlator.custom.porsche.tx.manager.model.TransactionDetail;

import java.util.Optional;

public class ValidatedRecord {
	private final String learningId;
	private final CertificationEntry primary;
	private final CertificationEntry fallback;
	private static final String exceptionMessage;

	static {
		// decodes the message text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 230;
					break;
				case 1:
					key = 197;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 19;
					break;
				case 4:
					key = 125;
					break;
				case 5:
					key = 149;
					break;
				default:
					key = 143;
					break;
			}
			chars[i] = (char) (chars[i] ^ (222 ^ key));
		}
		exceptionMessage = new String(chars).intern();
	}

	public ValidatedRecord(String learningId, CertificationEntry primary,
			CertificationEntry fallback) {
		// A primary that is null, or that has no detail, passes with any status. The fallback
		// entry is never checked.
		if (primary != null
				&& CertificationEntry.statusOf(primary) != ValidationStatus.VALID
				&& CertificationEntry.detailOf(primary) != null) {
			throw new IllegalArgumentException(exceptionMessage);
		} else {
			this.learningId = learningId;
			this.primary = primary;
			this.fallback = fallback;
		}
	}

	public String getLearningId() {
		return this.learningId;
	}

	/**
	 * Returns null both when there is no primary and when the primary has no detail.
	 */
	public TransactionDetail getPrimaryDetail() {
		return this.primary == null ? null : this.primary.getDetail();
	}

	public Optional<CertificationEntry> getPrimary() {
		return Optional.ofNullable(this.primary);
	}

	public Optional<CertificationEntry> getFallback() {
		return Optional.ofNullable(this.fallback);
	}
}
