package com.lorlator.redirect;

import com.lorlator.appl.common.SessionReader;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;

/**
 * This class provides the ability to redirect the user to another page, while also passing parameters to that page.
 */
public class ParamRedirect implements SessionReader {
	private NameValuePair[] params;
	private String baseUrl;

	public ParamRedirect(String baseUrl, NameValuePair... params) {
		this.baseUrl = baseUrl;
		this.params = params;
	}

	@Override
	public void process(TransactionContext context) {
		context.setRedirectUrl(context.getTransactionUrl(baseUrl) +
				"&" + NameValuePair.toString(params));
	}
}
