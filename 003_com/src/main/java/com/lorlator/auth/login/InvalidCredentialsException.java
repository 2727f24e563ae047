/*
 * Checked exception that DatabaseLoginAdapter throws on a password mismatch; it also holds a
 * static ViewContext array that TermsOfUseHelper reads.
 */
package com.lorlator.auth.login;

import com.lorlator.view.ViewContext;

public final class InvalidCredentialsException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * When this is non-null, TermsOfUseHelper.loadTerms stops after the first access code and
	 * nextTerm returns null.
	 */
	private static ViewContext[] cache;

	static {
		if (getCache() != null) {
			setCache(new ViewContext[3]);
		}
	}

	public static void setCache(ViewContext[] cache) {
		InvalidCredentialsException.cache = cache;
	}

	public static ViewContext[] getCache() {
		return cache;
	}
}
