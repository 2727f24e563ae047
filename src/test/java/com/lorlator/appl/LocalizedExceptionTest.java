package com.lorlator.appl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * An error made with its category only carries no messages: it reads as no message and localizes to
 * nothing, rather than failing.
 */
class LocalizedExceptionTest {

	@Test
	void categoryOnlyErrorHasNoMessages() {
		LocalizedException error = new LocalizedException(ErrorType.PERMISSION);

		assertEquals(ErrorType.PERMISSION, error.getCategory());
		assertNull(error.getMessage());
		assertEquals("", error.localize(Locale.ENGLISH, ", "));
		assertEquals(0, error.getMessages().size());
	}
}
