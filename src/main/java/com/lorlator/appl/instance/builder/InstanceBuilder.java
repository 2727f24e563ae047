package com.lorlator.appl.instance.builder;

import com.lorlator.core.ContextManager;

/**
 * Builds instances for the application context it is created for.
 */
public class InstanceBuilder {

	private final ContextManager context;

	/**
	 * Private, so instances come only from create, each bound to one context.
	 */
	private InstanceBuilder(ContextManager context) {
		this.context = context;
	}

	public static InstanceBuilder create(ContextManager context) {
		return new InstanceBuilder(context);
	}
}
