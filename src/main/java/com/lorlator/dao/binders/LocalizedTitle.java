package com.lorlator.dao.binders;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.dao.content.TestContent;

/**
 * The texts of an assessment in one language (its language bundle, keyed by the language id): title, heading and
 * the title and description of each page, by page number.
 */
public class LocalizedTitle extends TestContent {

	private static final long serialVersionUID = 1L;

	public LocalizedTitle(String assessmentId, String language, SignatureContext context) {
		// The language is passed twice; getLanguage reads it back through getKey.
		super(assessmentId, language, language, false, context);
	}

	public String getLanguage() {
		return getKey();
	}

	public String getHeading() {
		return getSummary();
	}

	public String getPageTitle(int page) {
		// Pages are looked up by their number as text: page 3 reads the item keyed "3".
		return getItemTitle(String.valueOf(page));
	}

	public String getPageDescription(int page) {
		return getItemValue(String.valueOf(page));
	}
}
