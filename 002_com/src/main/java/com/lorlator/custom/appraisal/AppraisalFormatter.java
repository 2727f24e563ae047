/*
 * Writes the same localized string, fetched through one fixed resource key, into the view
 * context's page buffer for both the page heading and the page body; the appraisal passed to the
 * constructor is held as a field.
 */
package com.lorlator.custom.appraisal;

import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage;

class AppraisalFormatter extends BasePage {
	final LdsEditAppraisal appraisal;
	
	private static final String resourceKey = "".intern();
	
	AppraisalFormatter(LdsEditAppraisal appraisal) {
		this.appraisal = appraisal;
	}

	@Override
	public void formatBody(ViewContext ctx) {
		ctx.getPageBuffer().append(ctx.getResourceString(resourceKey));
	}
	
	@Override
	public void formatHeading(ViewContext ctx) {
		ctx.getPageBuffer().append(ctx.getResourceString(resourceKey));
	}
}
