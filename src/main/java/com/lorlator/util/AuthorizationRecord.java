package com.lorlator.util;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.transaction.TransactionContext;

/**
 * The permissions a request acts with: its user and that user's access rights.
 */
public final class AuthorizationRecord {

	private final String userId;
	private final AccessRights accessRights;

	/**
	 * Private, so a record is only made from a request.
	 */
	private AuthorizationRecord(String userId, AccessRights accessRights) {
		this.userId = userId;
		this.accessRights = accessRights;
	}

	/** The permissions of the request's user. */
	public static AuthorizationRecord fromRequest(TransactionContext request) {
		// The user id and rights are taken when the record is made.
		return new AuthorizationRecord(request.getUserSession().getUserId(), request.getAccessControl());
	}
}
