/*
 * Unchecked exception that only this class or its subclasses can create, holding just a message,
 * with one static int state shared by the whole class.
 */
package com.lorlator.custom.porsche.auth.httpsso;

public class PorscheNoMDAAuthCookieException extends RuntimeException {
	
	private static final long serialVersionUID = 1448274194336656503L;
	private static int state;
	
	static {
		// The state starts at 0, so computeCode returns 116 and the state becomes 64 when the
		// class loads.
		if(computeCode() != 0) {
			setState(64);
		}
	}
	
	protected PorscheNoMDAAuthCookieException(String pMessage) {
		super(pMessage);
	}
	
	public static void setState(int pstate) {
		state = pstate;
	}
	
	public static int getState() {
		return state;
	}
	
	public static int computeCode() {
		int i = getState();
		try {
			return (i == 0) ? 116 : 0;
		} catch(PorscheNoMDAAuthCookieException e) {
			throw rethrow(e);
		}
	}
	
	private static PorscheNoMDAAuthCookieException rethrow(PorscheNoMDAAuthCookieException e) {
		return e;
	}
}
