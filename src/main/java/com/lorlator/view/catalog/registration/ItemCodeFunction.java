package com.lorlator.view.catalog.registration;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ErrorMessage;

/**
 * What a registration page view is built with: its context, whether messages are shown, the page,
 * its primary title, the view's parameters and address, the attribute options and the errors to show.
 * {@link #render()} writes the page.
 */
public class ItemCodeFunction {

	private final TransactionContext context;
	private final boolean printMessages;
	private final RegistrationPage page;
	private final String primaryTitle;
	private final String viewParams;
	private final String viewUrl;
	private final AttributeOptions options;
	private final ImmutableList<ErrorMessage> errors;

	public ItemCodeFunction(TransactionContext context, boolean printMessages, RegistrationPage page, String primaryTitle,
			String viewParams, String viewUrl, AttributeOptions options, ImmutableList<ErrorMessage> errors) {
		this.context = context;
		this.printMessages = printMessages;
		this.page = page;
		this.primaryTitle = primaryTitle;
		this.viewParams = viewParams;
		this.viewUrl = viewUrl;
		this.options = options;
		this.errors = errors;
	}

	public TransactionContext getContext() {
		return context;
	}

	public RegistrationPage getPage() {
		return page;
	}

	public ImmutableList<ErrorMessage> getErrors() {
		return errors;
	}

	/** The page: the whole registration page when messages are shown, else its body alone. */
	public String render() {
		// With messages, only the options and errors reach renderPage. The title, parameters and
		// address go only to buildPage.
		if (printMessages) {
			StringBuilder sb = new StringBuilder();
			page.renderPage(sb, options, false, errors);
			return sb.toString();
		}
		return page.buildPage(false, primaryTitle, viewParams, viewUrl, options, false, errors, false, null);
	}
}
