/*
 * Mutable bean for a user row: names, contact fields, department, status, two role names and
 * creation and update timestamps. Some getters normalise null: the phone getter and both timestamp
 * text getters return empty strings. Status and the two roles have setters but no getters, so code
 * outside this class reads them only through getEffectiveRole, which picks one role based on the
 * status.
 */
package com.lorlator.appl.user.model;

import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;

public class UserRecord
{
	private String userName, firstName, lastName, email, phone, department, status, primaryRole, secondaryRole;

	private Timestamp createdAt, updatedAt;

	public String getUserName()
	{
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		// Null becomes empty text, so callers can display or concatenate the phone without a null
		// check. The other string getters return null as stored.
		return this.phone == null ? "" : this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return this.department;
	}

	public Timestamp getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatedAtText() {
		// Uses Timestamp.toString, which gives the yyyy-mm-dd hh:mm:ss.fffffffff form. A null
		// timestamp gives empty text.
		return this.createdAt == null ? "" : String.valueOf(this.createdAt);
	}

	public Timestamp getUpdatedAt() {
		return this.updatedAt;
	}

	public void setUpdatedAt(Timestamp updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getUpdatedAtText() {
		return this.updatedAt == null ? "" : String.valueOf(this.updatedAt);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPrimaryRole(String primaryRole) {
		this.primaryRole = primaryRole;
	}

	public void setSecondaryRole(String secondaryRole) {
		this.secondaryRole = secondaryRole;
	}

	public String getEffectiveRole() {
		String primary = this.primaryRole == null ? "" : this.primaryRole;
		String secondary = this.secondaryRole == null ? "" : this.secondaryRole;

		// Example: status equal to ACTIVE's code, primaryRole null and secondaryRole "X" returns
		// empty text, because the null primary role was mapped to empty above. Any other status,
		// including null, returns the secondary role, which is likewise never null.
		if ((Module.ACTIVE.getCode().equals(this.status)) || (Module.PROVISIONAL.getCode().equals(this.status)))
			return primary;
		return secondary;
	}
}
