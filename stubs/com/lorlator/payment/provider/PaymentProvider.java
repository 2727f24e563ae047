// Stand-in for the outside payment provider (its client is not part of the program and is not rebuilt):
// it knows no payment as paid; only a test's own call to setPaid marks a payment code paid.
package com.lorlator.payment.provider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PaymentProvider {

	private static final Set<String> paid = ConcurrentHashMap.newKeySet();

	private PaymentProvider() {
	}

	/** Whether the provider reports the payment of that code paid. */
	public static boolean isPaid(final String code) {
		return code != null && paid.contains(code);
	}

	/** Marks the payment of that code paid (a test's call). */
	public static void setPaid(final String code) {
		paid.add(code);
	}
}
