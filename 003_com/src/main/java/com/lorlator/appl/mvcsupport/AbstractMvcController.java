package com.lorlator.appl.mvcsupport;

import com.lorlator.transaction.TransactionContext;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractMvcController {

	@Autowired
	protected TransactionContext tc;

	private static boolean initialized;

	// marks the class as initialized when it is loaded and the flag is not yet set
	static {

		if (!needsInitialization())
			setInitialized(true);
	}

	public static void setInitialized(boolean initialized) {

		AbstractMvcController.initialized = initialized;
	}

	public static boolean getInitialized() {

		return AbstractMvcController.initialized;
	}

	public static boolean needsInitialization() {

		return getInitialized() == false;
	}
}
