/*
 * Checks that a write-only AccessFlags reports read, that merge yields the union of both grants,
 * and that merging a read-only set into a default one grants no write.
 */
package com.lorlator.appl.permission;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AccessFlagsTest {

	@Test
	void writeImpliesReadAndMergeWidensToTheUnion() {
		AccessFlags writeOnly = new AccessFlags(false, true);
		assertTrue(writeOnly.grantsRead());

		AccessFlags merged = new AccessFlags(true, false).merge(writeOnly);
		assertTrue(merged.grantsWrite());
		assertTrue(merged.grantsRead());
		assertFalse(new AccessFlags().merge(new AccessFlags(true, false)).grantsWrite());
	}
}
