package com.lorlator.appl.action;

/**
 * What is done to grants of competencies.
 */
public enum GrantAction {
	/**
	 * The only action defined: grants can be revoked, nothing else.
	 */
	REVOKE
}
