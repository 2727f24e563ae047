package com.lorlator.appl;

/**
 * An exception that indicates a processing failure but for a reason that is
 * unspecified.
 */
public class UnspecifiedException extends Exception {
	
	private static final long serialVersionUID = -1078994921723512336L;

}
