package com.lorlator.appl.catalog.entry;

import java.sql.Timestamp;

/**
 * An entry of a catalog held for an owner: its key, the catalog it belongs to, its owner, and when
 * it was completed and expires.
 */
public class CatalogEntry {

	private final String key;
	private final String catalogId;
	private final String ownerId;
	/**
	 * Both timestamps are held as passed in, not copied. Timestamp is mutable, so a caller's later
	 * change shows in the entry.
	 */
	private final Timestamp completionDate;
	/**
	 * Either date may be null, and nothing checks that expiry comes after completion.
	 */
	private final Timestamp expiryDate;

	public CatalogEntry(String key, String catalogId, String ownerId, Timestamp completionDate, Timestamp expiryDate) {
		this.key = key;
		this.catalogId = catalogId;
		this.ownerId = ownerId;
		this.completionDate = completionDate;
		this.expiryDate = expiryDate;
	}

	public String getKey() {
		return key;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	/** @return when the entry was completed; null while it isn't */
	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}
}
