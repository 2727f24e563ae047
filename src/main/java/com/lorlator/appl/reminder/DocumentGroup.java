package com.lorlator.appl.reminder;

/**
 * The group a document or grant record belongs to.
 */
public enum DocumentGroup
{
	/**
	 * The only constant, so values() returns a single group.
	 */
	REVOKE
}
