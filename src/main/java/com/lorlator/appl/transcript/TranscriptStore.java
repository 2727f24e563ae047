package com.lorlator.appl.transcript;

import com.lorlator.core.ContextManager;

/**
 * The transcript store of an application context, made once per context by the context's
 * factory.
 */
public class TranscriptStore {

	/**
	 * The context this store was made for; one store per context.
	 */
	private final ContextManager context;

	public TranscriptStore(final ContextManager context) {
		this.context = context;
	}
}
