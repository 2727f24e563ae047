/*
 * Page view that writes one localized string into the page buffer for both the heading and the
 * body. The string's key is built once when the class loads, and the appraisal passed to the
 * constructor is kept but not read here.
 */
package com.lorlator.custom.enrollment;

import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage;

class AppraisalFormatter extends BasePage {
	final LdsEditAppraisal appraisal;

	private static final String RESOURCE_KEY;

	// Decodes the resource key
	static {
		char ac[] = "".toCharArray();
		int relPosCap = ac.length;
		int relPos = 0;
		do {
			char orig = ac[relPos];
			// Each character is XORed with 110 combined with one of seven values picked by
			// position mod 7, so the pattern repeats every seven characters; position 8, for
			// example, uses the case 1 value.
			char obfsd = (char) (orig ^ (110
					^ switch (relPos % 7) {
					case 0 -> 40;
					case 1 -> 231;
					case 2 -> 162;
					case 3 -> 94;
					case 4 -> 234;
					case 5 -> 94;
					default -> 170;
					}));
			ac[relPos] = obfsd;
			relPos++;
		} while (relPos < relPosCap);
		// Interning makes the key share one instance with any equal string literal.
		RESOURCE_KEY = new String(ac).intern();
	}

	AppraisalFormatter(LdsEditAppraisal ldseditappraisal) {
		super();
		appraisal = ldseditappraisal;
	}

	@Override
	public void formatBody(ViewContext viewcontext) {
		viewcontext.getPageBuffer().append(viewcontext.getResourceString(RESOURCE_KEY));
	}

	@Override
	public void formatHeading(ViewContext viewcontext) {
		viewcontext.getPageBuffer().append(viewcontext.getResourceString(RESOURCE_KEY));
	}
}
