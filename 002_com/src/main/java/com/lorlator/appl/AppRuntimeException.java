/*
 * Unchecked exception that adds nothing beyond a fixed serialization id.
 */
package com.lorlator.appl;

public class AppRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
