package com.lorlator.util.cache;

import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;

class TaskFactory {

	static final RecordStatus factory = TaskFactory::create;
	private static final String MESSAGE = "";
	
	private static AbstractTask create(ContextManager ctxt, String id, String type, JsonObject config) {
		throw new UnsupportedOperationException(MESSAGE);
	}

}
