package com.lorlator.appl;

import com.lorlator.tx.system.ValidationError;

import java.util.Set;

/**
 * An exception that indicates that a set of items failed validation tests.
 */
public class ItemSetException extends Exception {

	private static final long serialVersionUID = 1L;
	private Set<ValidationError> failedItems;


	public ItemSetException() {
		
	}
	
	public ItemSetException(Set<ValidationError> failedItems) {
		super();
		this.failedItems = failedItems;
	}

	public Set<ValidationError> getFailedItems() {
		return failedItems;
	}
	
}
