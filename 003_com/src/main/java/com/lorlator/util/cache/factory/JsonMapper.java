/*
 * Contract for building an AbstractTask from a JSON config, given the app context, a method name
 * and a property name.
 */
package com.lorlator.util.cache.factory;

import com.lorlator.util.cache.AbstractTask;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;

@FunctionalInterface
public interface JsonMapper {
	AbstractTask parse(ContextManager app, String methodName, String propName, JsonObject config);
}
