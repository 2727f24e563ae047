/*
 * A checked exception for lookup failures, carrying no extra state.
 */
package com.lorlator.appl.ai;

public final class LookupException extends Exception {

private static final long serialVersionUID = 1L;

}
