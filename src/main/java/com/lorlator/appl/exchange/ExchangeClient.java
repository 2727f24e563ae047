package com.lorlator.appl.exchange;

import com.lorlator.core.ContextManager;

/**
 * The application's client of the Exchange calendar service, made once for the application
 * context it serves.
 */
public class ExchangeClient {

	/**
	 * The application context this client was made for.
	 */
	private final ContextManager context;

	public ExchangeClient(ContextManager context) {
		this.context = context;
	}
}
