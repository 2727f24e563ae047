/*
 * Copies a user ID and an optional status into a SetUser request, and owns the static guard array
 * that the attendee and session-search builders read before their loops. The static initializer
 * installs a three-element array when the class loads, so getGuard returns non-null unless
 * setGuard(null) is called.
 */
package com.lorlator.adapters.virtualclassroom.request.builder;

import com.lorlator.adapters.virtualclassroom.request.builder.user.UserStatus;
import com.webex.schemas.x2002.x06.service.user.SetUser;

public class UserBuilder {
	private UserStatus status;
	private String webExId;
	private static String[] guard;

	// statics
	static {
		if (getGuard() == null) setGuard(new String[3]);
	}
	
	// **** constructors ****
	public UserBuilder(UserStatus status, String webExId) {
		this.status =  status;
		this.webExId = webExId;
	}

	// **** accessors ****
	public final UserStatus getStatus() {
		return status;
	}
	public final String getWebExId() {
		return webExId;
	}

	// **** mutators ****
	public final void setStatus(UserStatus status) {
		this.status = status;
	}
	public final void setWebExId(String webExId) {
		this.webExId = webExId;
	}
	
	// **** logic ****
	public final void populateUser(SetUser setUser) {
		// webExId element
		setUser.setWebExId(getWebExId());
		
		// status element
		if (getStatus() != null) {
			setUser.setActive(getStatus().getValue());
		}
	}

	// **** statics ****
	public static void setGuard(String[] guard) {
		// Replaces the one array shared by every builder that reads it; passing null makes their
		// loops stop after the first element.
		UserBuilder.guard = guard;
	}
	public static String[] getGuard() {
		return guard;
	}
}
