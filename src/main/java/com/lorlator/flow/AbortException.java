package com.lorlator.flow;

/**
 * Stops a walk over items (the entries of an archive and the like) before its end; whoever started
 * the walk catches it and keeps what was gathered so far.
 */
public class AbortException extends RuntimeException {

	/**
	 * Unchecked, so it passes through callbacks that declare no exceptions; the fixed id keeps
	 * serialized forms compatible.
	 */
	private static final long serialVersionUID = 1L;
}
