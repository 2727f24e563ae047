/*
 * Checked exception with no fields or constructors of its own; only its type carries meaning.
 */
package com.lorlator.auth.login;

public class NoActiveAssignmentException extends Exception {

}
