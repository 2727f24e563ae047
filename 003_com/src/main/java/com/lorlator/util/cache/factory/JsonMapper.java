package com.lorlator.util.cache.factory;

import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;

@FunctionalInterface
public interface JsonMapper {
	PersistentTask parse(ContextManager app, String methodName, String propName, JsonObject config);
}
