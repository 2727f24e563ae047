package com.lorlator.view.wizard;

import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A page of a wizard: the form of one step, posted to the step that made it.
 */
public abstract class WizardView extends BasePage {

	private final String formName;

	protected WizardView(final String formName) {
		this.formName = formName;
	}

	public String getFormName() {
		return formName;
	}

	@Override
	protected void formatBody(final ViewContext context) {
		final StringBuilder page = context.getPageBuffer();
		// No action attribute, so the browser posts back to the page's own address. The name is
		// escaped for the attribute, and a null name is written as empty.
		page.append("<form method=\"post\" name=\"").append(escape(formName)).append("\">\n");
		formatStep(context);
		page.append("</form>\n");
	}

	/** Writes the fields of the step into the form. */
	protected abstract void formatStep(ViewContext context);

	protected static String escape(final String text) {
		return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
	}
}
