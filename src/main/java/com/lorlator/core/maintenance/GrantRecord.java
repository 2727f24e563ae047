package com.lorlator.core.maintenance;

import java.sql.Timestamp;

/**
 * A competency grant as the revocation of expired grants reads it (table competency_grants): whom
 * it was granted to, when, until when it holds, and whether it is temporary or may expire.
 */
public class GrantRecord {

	/**
	 * The competency's id (column competency_id); name is the user's (user_id) and id the grant's
	 * own (grant_id).
	 */
	private final String key;
	private final String name;
	private final String id;
	private final Timestamp grantDate;
	private final Timestamp expiryDate;
	private final Timestamp validUntil;
	private final boolean expirable;
	private final boolean temporary;
	private final String source;

	/**
	 * The arguments follow the column order of the candidates query in RevokeTransactionCallback,
	 * so both change together.
	 */
	public GrantRecord(String key, String name, String id, Timestamp grantDate, Timestamp expiryDate, Timestamp validUntil,
			boolean expirable, boolean temporary, String source) {
		this.key = key;
		this.name = name;
		this.id = id;
		this.grantDate = grantDate;
		this.expiryDate = expiryDate;
		this.validUntil = validUntil;
		this.expirable = expirable;
		this.temporary = temporary;
		this.source = source;
	}

	/** The competency granted. */
	public String getKey() {
		return key;
	}

	/** The user it was granted to. */
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public Timestamp getGrantDate() {
		return grantDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public Timestamp getValidUntil() {
		return validUntil;
	}

	public boolean isExpirable() {
		return expirable;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public String getSource() {
		return source;
	}
}
