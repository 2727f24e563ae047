/*
 * Supplies a CourseCache rebuilt from a JSON string stored under a fixed key. get passes the key
 * through BaseJedisCache.readString and parses the result with the injected Gson. It returns null
 * when JsonUtils yields an absent Optional.
 */
package com.lorlator.appl.cache2;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.core.ContextManager;

public class CourseSupplier implements Supplier<CourseCache> {
	private final String key;
	private final ContextManager session;
	private final Gson gson;
	private Supplier<LearningPath> learningPathSupplier;
	public CourseSupplier(String key, Gson gson, ContextManager session) {
		super();
		this.key = key;
		this.gson = gson;
		this.session = session;
	}
	
	public void setLearningPathSupplier(Supplier<LearningPath> learningPathSupplier) {
		this.learningPathSupplier = learningPathSupplier;
	}

	@Override
	public CourseCache get() {
		Optional<CourseCache> value = JsonUtils.<CourseCache>fromJson(BaseJedisCache.readString(key), CourseCache.class, gson);
		final CourseCache c = (CourseCache) value.orNull();
		// Only a parsed instance is wired up: the context, then settings from the same session,
		// then reloadFlags, so reloadFlags runs after the settings are attached.
		if(c != null) {
			c.setContext(session);
			c.setSettings(session.getSettings());
			c.reloadFlags();
		}
		return c;
	}

}
