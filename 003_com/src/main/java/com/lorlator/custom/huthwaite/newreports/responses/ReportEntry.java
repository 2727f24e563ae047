/*
 * Pairs a User built from one query row of attributes with that user's last-active timestamp,
 * which is kept outside the User.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserStatus;

import java.sql.Timestamp;

class ReportEntry {

	public final User user;

	/**
	 * Set from the active argument, not from created.
	 */
	public final Timestamp timestamp;

	// Builds the user record from the basic attributes, then the custom fields

	public ReportEntry(String user, String first, String last, String email, String phone, Timestamp created, Timestamp active, UserStatus status, String facility, String region, String employer, String level, String location, String position, String store, String division, String code) {
		// Code, names, contact details, creation time and status go to named setters; facility
		// through division fill custom fields 1 to 8 in argument order.
		User record = User.create(user);
		record.setCode(code);
		record.setFirstName(first);
		record.setLastName(last);
		record.setEmail(email);
		record.setPhone(phone);
		record.setCreated(created);
		record.setStatus(status);
		record.setField(1, facility);
		record.setField(2, region);
		record.setField(3, employer);
		record.setField(4, level);
		record.setField(5, location);
		record.setField(6, position);
		record.setField(7, store);
		record.setField(8, division);
		this.user = record;
		this.timestamp = active;
	}

	// Serialization

	private static final long serialVersionUID = 1445425228631588302L;

}
