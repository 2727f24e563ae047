package com.lorlator.appl.receivable;

import com.lorlator.dao.appl.receivable.AssignmentDao;

import java.util.List;

/**
 * Owner of the receivable helpers (PairFirstFunction, KeywordFilter).
 * Assigns the lines of a paid order to the user, as token transactions.
 */
public class AssignmentService
{
	private final AssignmentDao dao;

	public AssignmentService(final AssignmentDao dao)
	{
		this.dao = dao;
	}

	/** Assigns the paid lines to the user: one token transaction a line, from the source, with its payment. */
	public void assignItems(final String sessionKey, final List<CartItem> items, final AssignmentType type, final String userId,
			final Integer paymentId)
	{
		// One insert per line, in list order. An empty list inserts nothing. If an insert throws,
		// the loop stops, and earlier inserts stay as the dao left them. A null paymentId is
		// passed on as is.
		for (final CartItem item : items) {
			dao.insert(sessionKey, userId, type, paymentId, item);
		}
	}
}
