/*
 * Marker annotation kept at runtime for reflection, allowed on fields and types. CacheableRecord
 * places it on its signature strategy field.
 */
package com.lorlator.appl.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.FIELD, ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Cached {
}
