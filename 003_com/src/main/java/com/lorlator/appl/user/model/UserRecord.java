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

	public void setUserName(String paramString) {
		this.userName = paramString;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String paramString) {
		this.firstName = paramString;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String paramString) {
		this.lastName = paramString;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String paramString) {
		this.email = paramString;
	}

	public String getPhone() {
		return this.phone == null ? "" : this.phone;
	}

	public void setPhone(String paramString) {
		this.phone = paramString;
	}

	public void setDepartment(String paramString) {
		this.department = paramString;
	}

	public String getDepartment() {
		return this.department;
	}

	public Timestamp getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(Timestamp paramTimestamp) {
		this.createdAt = paramTimestamp;
	}

	public String getCreatedAtText() {
		return this.createdAt == null ? "" : String.valueOf(this.createdAt);
	}

	public Timestamp getUpdatedAt() {
		return this.updatedAt;
	}

	public void setUpdatedAt(Timestamp paramTimestamp) {
		this.updatedAt = paramTimestamp;
	}

	public String getUpdatedAtText() {
		return this.updatedAt == null ? "" : String.valueOf(this.updatedAt);
	}

	public void setStatus(String paramString) {
		this.status = paramString;
	}

	public void setPrimaryRole(String paramString) {
		this.primaryRole = paramString;
	}

	public void setSecondaryRole(String paramString) {
		this.secondaryRole = paramString;
	}

	public String getEffectiveRole() {
		String str1 = this.primaryRole == null ? "" : this.primaryRole;
		String str2 = this.secondaryRole == null ? "" : this.secondaryRole;

		if ((Module.ACTIVE.getCode().equals(this.status)) || (Module.PROVISIONAL.getCode().equals(this.status)))
			return str1;
		return str2;
	}
}
