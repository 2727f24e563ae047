/*
 * Unchecked exception with no message or fields; callers need not declare it.
 */
package com.lorlator.transaction;

public final class AuthenticationExpiredException extends RuntimeException {
	private static final long serialVersionUID = -1387417671462405651L;
}
