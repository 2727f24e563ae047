package com.lorlator.appl.tincan.converter;

/**
 * A value a converter of learning statements cannot convert; the message names the converter.
 */
public class ConversionException extends RuntimeException {

	private static final long serialVersionUID = 3329462096655358237L;

	public ConversionException(Object converter, String message, Throwable cause) {
		// A null converter gives the message alone; otherwise the class name comes first, e.g.
		// "ScoreConverter: ".
		super((converter == null ? "" : converter.getClass().getSimpleName() + ": ") + message, cause);
	}
}
