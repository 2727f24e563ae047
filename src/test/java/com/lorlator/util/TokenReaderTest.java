/*
 * Checks that TokenReader splits text into word, symbol and whitespace-run tokens, flagging words
 * only, and that the lookahead methods skip blank tokens without consuming them, with reset
 * starting the reading over.
 */
package com.lorlator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TokenReaderTest {

	@Test
	void splitsWordsSymbolsAndWhitespaceRuns() {
		// The two spaces stay one token, "b_c" is a single word, and only the word tokens are
		// flagged.
		TokenReader reader = new TokenReader("a  = b_c;");
		List<String> texts = new ArrayList<>();
		List<Boolean> words = new ArrayList<>();
		while (reader.hasNext()) {
			Token token = reader.nextToken();
			texts.add(token.getText());
			words.add(token.isFlagged());
		}

		assertEquals(List.of("a", "  ", "=", " ", "b_c", ";"), texts);
		assertEquals(List.of(true, false, false, false, true, false), words);
	}

	@Test
	void lookaheadSkipsBlankTokens() {
		// The trailing space after "(" is a token of its own, and it is blank.
		TokenReader reader = new TokenReader("x ( ");

		assertEquals("x", reader.nextNonBlank().getText());
		// nextIs looks ahead without consuming, so nextNonBlank still returns "(" afterwards.
		assertTrue(reader.nextIs("("));
		assertTrue(reader.hasNonBlankAhead());
		assertEquals("(", reader.nextNonBlank().getText());
		// Only the blank trailing space is left: hasNext is true, no non-blank token lies ahead,
		// and nextNonBlank returns null.
		assertTrue(reader.hasNext());
		assertFalse(reader.hasNonBlankAhead());
		assertNull(reader.nextNonBlank());

		// reset goes back to the start, so the first token is "x" again.
		reader.reset();
		assertEquals("x", reader.nextToken().getText());
	}
}
