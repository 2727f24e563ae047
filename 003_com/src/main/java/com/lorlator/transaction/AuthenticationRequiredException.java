/*
 * Checked exception with no fields; methods throwing it must declare or catch it.
 */
package com.lorlator.transaction;

public final class AuthenticationRequiredException extends Exception {

	private static final long serialVersionUID = 1L;

}
