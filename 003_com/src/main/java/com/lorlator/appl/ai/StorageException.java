/*
 * A checked exception for storage failures, carrying no extra state.
 */
package com.lorlator.appl.ai;

public final class StorageException extends Exception {

private static final long serialVersionUID = 1L;

}
