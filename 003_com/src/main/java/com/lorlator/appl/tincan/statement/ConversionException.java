/*
 * Unchecked exception wrapping a conversion failure; both constructors are private, so only code
 * inside this class can create one.
 */
package com.lorlator.appl.tincan.statement;

public class ConversionException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	private ConversionException(Exception x) {
		super(x.getMessage(), x);
	}

	private ConversionException(String message, Exception x) {
		super(message, x);
	}

}
