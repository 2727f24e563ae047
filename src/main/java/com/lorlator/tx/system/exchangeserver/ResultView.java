package com.lorlator.tx.system.exchangeserver;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * What became of a change to an Exchange server account: the message of the outcome and the
 * validation errors, each a key of the message bundle.
 */
class ResultView extends BasePage {

	private final List<String> errors;
	private final String messageKey;

	ResultView(final Transaction transaction, final List<String> errors, final TransactionContext context,
			final String messageKey) {
		this.errors = errors;
		this.messageKey = messageKey;
	}

	@Override
	protected void formatBody(final ViewContext vc) {
		final StringBuilder page = vc.getPageBuffer();
		// Bundle texts are escaped before output, so markup in them shows as text.
		page.append("<p>").append(StringEscapeUtils.escapeHtml4(vc.getResourceString(messageKey))).append("</p>\n");
		// The list is written only when it has entries, so no empty list appears; errors must not
		// be null.
		if (!errors.isEmpty()) {
			page.append("<ul class=\"errors\">\n");
			for (final String error : errors) {
				page.append("<li>").append(StringEscapeUtils.escapeHtml4(vc.getResourceString(error))).append("</li>\n");
			}
			page.append("</ul>\n");
		}
	}
}
