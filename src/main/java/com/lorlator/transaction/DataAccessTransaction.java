package com.lorlator.transaction;

import com.lorlator.view.View;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A transaction that reads or changes data the user must be allowed to reach; where the user
 * may not, it shows ACCESS_DENIED_VIEW in place of its page.
 */
public interface DataAccessTransaction extends Transaction {

	/** The page shown to a user who may not reach the data asked for. */
	View ACCESS_DENIED_VIEW = context -> context.getPageBuffer().append("<p class=\"error\">")
			.append(StringEscapeUtils.escapeHtml4(context.getResourceString("error.accessDenied"))).append("</p>");

	/** The page shown where the transaction could not do its work. */
	View ERROR_VIEW = context -> context.getPageBuffer().append("<p class=\"error\">")
			.append(StringEscapeUtils.escapeHtml4(context.getResourceString("error.general"))).append("</p>");

	/** The transaction's work on the data. */
	void perform(TransactionContext context) throws Exception;

	@Override
	default void execute(TransactionContext context) throws Exception {
		// The default adds nothing around perform: exceptions pass up unchanged and no view is
		// chosen here.
		perform(context);
	}
}
