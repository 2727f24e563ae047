/*
 * Checks that "Admin" in the reserved set still reserves "admin", so the check ignores case.
 */
package com.lorlator.appl.confluence.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The wiki user names kept back from use.
 */
class ConfluenceAdminTest {

	@Test
	void reservedNameInMixedCaseStaysReserved() {
		final ConfluenceAdmin admin = new ConfluenceAdmin(null, "admin", "secret", 60, Collections.singleton("Admin"));
		assertTrue(ConfluenceAdmin.isReserved(admin, "admin"));
	}
}
