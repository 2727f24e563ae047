/*
 * Checked exception with no message or fields; only its type signals the condition.
 */
package com.lorlator.auth.login;

public final class InactiveException extends Exception {

	private static final long serialVersionUID = 6821073024866922545L;
}
