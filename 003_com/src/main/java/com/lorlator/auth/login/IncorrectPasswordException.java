/*
 * Checked exception with no message or extra state; callers react to its type alone.
 */
package com.lorlator.auth.login;

public final class IncorrectPasswordException extends Exception {

	private static final long serialVersionUID = -5747496918565774427L;
}
