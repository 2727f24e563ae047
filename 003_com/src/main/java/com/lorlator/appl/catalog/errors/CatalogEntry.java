/*
 * An immutable holder pairing a key and a value with the ESignature2 signer given at construction.
 */
package com.lorlator.appl.catalog.errors;

import com.lorlator.appl.esignature.ESignature2;

public final class CatalogEntry {
	public final String key;
	public final String value;
	public final ESignature2 signer;

	public CatalogEntry(String key, String value, ESignature2 signer) {
		this.key = key;
		this.value = value;
		this.signer = signer;
	}
}
