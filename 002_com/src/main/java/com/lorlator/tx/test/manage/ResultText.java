/*
 * Mutable result record with counters, title, text, level, code and label fields.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.assessment.ExamLookupException;
import com.lorlator.appl.assessment.TextResolver;
import com.lorlator.appl.language.LanguageBundle2;

public final class ResultText {

	public int count = 0;
	public int total = 0;
	public String title = null;
	public String text = null;
	public int level = 0;
	public String code = "0";
	public String label = null;

	public void loadText(TextResolver resolver, LanguageBundle2 bundle, String key, boolean report, String defaultValue) throws ExamLookupException {
		// The resolver gets the bundle's strings for the key plus the default; if it throws, text
		// keeps its earlier value.
		text = resolver.resolve(bundle.getStrings(key), defaultValue).getText();
	}

}
