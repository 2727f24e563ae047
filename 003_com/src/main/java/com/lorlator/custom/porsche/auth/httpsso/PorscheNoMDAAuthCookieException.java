package com.lorlator.custom.porsche.auth.httpsso;

import com.lorlator.view.ViewContext;

/**
 * Thrown when no MDA authentication cookie is present.
 */
public class PorscheNoMDAAuthCookieException extends RuntimeException {
	/** serialVersionUID. */
	private static final long serialVersionUID   = 1448274194336656503L;
	private static ViewContext[]               cookies;
	
	static {
		if (getCookies() == null) {
			setCookies(new ViewContext[4]);
		}
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param msg Exception message.
	 */
	protected PorscheNoMDAAuthCookieException(final String msg) {
		super(msg);
	}
	
	
	/**
	 * @param cookies
	 * @see com.lorlator.custom.porsche.auth.httpsso.PorscheNoMDAAuthCookieException#cookies
	 */
	public static void setCookies(ViewContext[] cookies) {
		PorscheNoMDAAuthCookieException.cookies = cookies;
	}
	
	
	/**
	 * @return the cookies
	 * @see com.lorlator.custom.porsche.auth.httpsso.PorscheNoMDAAuthCookieException#cookies
	 */
	public static ViewContext[] getCookies() {
		return PorscheNoMDAAuthCookieException.cookies;
	}
}
