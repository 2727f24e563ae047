package com.lorlator.appl.permission;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.objects.ObjectType;

/**
 * The permission filter on users, with the account state the users are to be in.
 */
public class UserPermissions extends PermissionClause {

	/**
	 * Null until setAccountState is called; the constructor does not set it.
	 */
	private UserStatus accountState;

	public UserPermissions(ObjectType type) {
		super(type);
	}

	public UserStatus getAccountState() {
		return accountState;
	}

	public void setAccountState(UserStatus accountState) {
		this.accountState = accountState;
	}
}
