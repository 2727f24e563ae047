/*
 * A checked exception for sync failures, carrying no extra state.
 */
package com.lorlator.appl.ai;

public final class SyncException extends Exception {

private static final long serialVersionUID = 1L;

}
