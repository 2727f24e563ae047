package com.lorlator.util.cache.factory;

import com.google.gson.JsonObject;
import com.lorlator.core.AppContext;

@FunctionalInterface
public interface JsonMapper {
	PatchStep parse(AppContext app, String methodName, String propName, JsonObject config);
}
