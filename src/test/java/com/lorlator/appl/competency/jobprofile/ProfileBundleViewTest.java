package com.lorlator.appl.competency.jobprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The job profile bundle page: a read-only page whose body is the paragraph of its message (the body only:
 * the head of a page needs JQuery, whose string table is left encoded).
 */
class ProfileBundleViewTest {

	@Test
	void bodyIsTheParagraphOfItsMessage() {
		final ViewContext context = TestPageContext.create("JobProfile", Map.of());
		final ProfileBundleView page = new ProfileBundleView(true);
		// Only the body is formatted, so the buffer holds nothing but the body's output.
		page.formatBody(context);
		assertEquals("<p>", context.getPageBuffer().toString());
		assertTrue(page.isReadOnly());
	}
}
