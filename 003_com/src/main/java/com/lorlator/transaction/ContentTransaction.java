/*
 * Runs the subclass's content generation and stores the content on the context, turning known
 * failures into HTTP outcomes. Each of the four exception types sets its matching status code, and
 * a redirect exception records its target URL instead.
 */
package com.lorlator.transaction;

import com.lorlator.net.Content;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.servlet.ForbiddenException;
import com.lorlator.servlet.InternalServerErrorException;
import com.lorlator.servlet.NotFoundException;

import javax.servlet.http.HttpServletResponse;

public abstract class ContentTransaction implements Transaction {

	protected ContentTransaction() {
	}

	/**
	 * Executes the desired <code>Transaction</code>.
	 *
	 * @param transactionContext
	 *            - Provides access to the <code>Request</code>.
	 */
	@Override
	public final void execute(final TransactionContext transactionContext) {
		try {
			// If generation throws, no content is set and only the status or redirect URL is
			// recorded; other runtime exceptions propagate to the caller.
			transactionContext.setContent(generateContent(transactionContext));
		} catch (final BadRequestException bre) {
			transactionContext.getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (final ForbiddenException fe) {
			transactionContext.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);
		} catch (final InternalServerErrorException ise) {
			transactionContext.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (final NotFoundException nfe) {
			transactionContext.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (final RedirectException e) {
			// Reads the exception's redirectUrl field directly and leaves the response status
			// unchanged.
			transactionContext.setRedirectUrl(e.redirectUrl);
		}
	}

	protected abstract Content generateContent(TransactionContext transactionContext) throws RedirectException, BadRequestException, InternalServerErrorException, ForbiddenException, NotFoundException;
}
