package com.lorlator.view.certificate;

/**
 * The flags the certificate form checks while it writes its sections; none are set until a form
 * is written outside a request, which sets them.
 */
final class FlowGuard {

	/**
	 * Volatile, so a set on one thread shows on the others. The flags stay null until they are
	 * set.
	 */
	private static volatile String[] flags;

	private FlowGuard() {
	}

	static String[] flags() {
		return flags;
	}

	static void setFlags(String[] values) {
		flags = values;
	}
}
