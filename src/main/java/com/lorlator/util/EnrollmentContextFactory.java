package com.lorlator.util;

import com.lorlator.transaction.TransactionContext;

/**
 * The source of the request an enrollment is made for: the transaction that asks for it.
 */
public final class EnrollmentContextFactory {

	private final TransactionContext context;

	/**
	 * Private, so instances come only from create.
	 */
	private EnrollmentContextFactory(TransactionContext context) {
		this.context = context;
	}

	/**
	 * The context is kept as given; null is not checked.
	 */
	public static EnrollmentContextFactory create(TransactionContext context) {
		return new EnrollmentContextFactory(context);
	}
}
