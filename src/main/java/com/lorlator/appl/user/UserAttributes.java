/*
 * Holds a user id fixed at construction, with two timestamps that start null and change only
 * through their setters; nothing here checks that the created time precedes the modified time.
 */
package com.lorlator.appl.user;

import java.sql.Timestamp;

/**
 * When a user's attributes were first set and last changed.
 */
public class UserAttributes
{
	private final String userId;
	private Timestamp createdAt;
	private Timestamp modifiedAt;

	public UserAttributes(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}

	public Timestamp getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt)
	{
		this.createdAt = createdAt;
	}

	public Timestamp getModifiedAt()
	{
		return modifiedAt;
	}

	public void setModifiedAt(Timestamp modifiedAt)
	{
		this.modifiedAt = modifiedAt;
	}
}
