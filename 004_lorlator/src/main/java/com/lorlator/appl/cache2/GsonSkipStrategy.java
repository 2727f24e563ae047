/*
 * Gson exclusion strategy that leaves out any class or field carrying the runtime-retained
 * GsonSkip annotation, once it is registered on a Gson builder.
 */
package com.lorlator.appl.cache2;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class GsonSkipStrategy implements ExclusionStrategy {
	@Override
	public boolean shouldSkipClass(final Class<?> clazz) {
		
		return clazz.getAnnotation(GsonSkip.class) != null;
		
	}
	
	
	@Override
	public boolean shouldSkipField(final FieldAttributes fa) {
		return fa.getAnnotation(GsonSkip.class) != null;
	}
}
