/*
 * Builds an AuthFilterChain from one FilterSettings and checks the single filter it yields. With
 * the flag true, the filter accepts only names matching the pattern and takes the identity from
 * the captured group. With false, the identity is the name as given.
 */
package com.lorlator.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.lorlator.X.Credentials;
import com.lorlator.auth.login.IncorrectPasswordException;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class AuthFilterChainTest {

	/**
	 * As a Java literal this is the regex CORP\\(\w+), which matches CORP, one backslash, then a
	 * word captured as group 1; "CORP\\jdoe" below is the text CORP\jdoe.
	 */
	private static final FilterSettings DOMAIN = new FilterSettings("corp", "Corporate directory", "CORP\\\\(\\w+)");

	@Test
	void extendedChainTakesTheIdentityFromThePattern() throws Exception {
		final Iterator<AuthFilter> filters = new AuthFilterChain(ImmutableSet.of(DOMAIN), true).filterIterator();
		final AuthFilter filter = filters.next();
		// One settings entry yields exactly one filter.
		assertFalse(filters.hasNext());
		assertTrue(filter.accepts(new Credentials("CORP\\jdoe", "secret")));
		assertFalse(filter.accepts(new Credentials("jdoe", "secret")));
		assertEquals("jdoe", filter.getIdentity(new Credentials("CORP\\jdoe", "secret")));
		// no bind is tried without a password: the directory would take it as anonymous
		assertThrows(IncorrectPasswordException.class, () -> filter.authenticate(new Credentials("CORP\\jdoe", "")));
	}

	@Test
	void standardChainKeepsTheNameGiven() throws Exception {
		final AuthFilter filter = new AuthFilterChain(ImmutableSet.of(DOMAIN), false).filterIterator().next();
		assertEquals("CORP\\jdoe", filter.getIdentity(new Credentials("CORP\\jdoe", "secret")));
	}
}
