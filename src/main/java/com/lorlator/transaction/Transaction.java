package com.lorlator.transaction;

/**
 * One transaction of the application: it reads the request through its context and answers
 * with a view, content, a response or a redirect set on that context.
 */
public interface Transaction {

	/**
	 * Throwing a RedirectException answers with a redirect instead of a page.
	 */
	void execute(TransactionContext context) throws Exception;
}
