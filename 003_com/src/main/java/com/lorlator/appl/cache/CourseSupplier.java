/*
 * Rebuilds a CourseTranscriptCache on demand from a stored string. get decodes the held value with
 * RedisCache.decodeValue, parses it as JSON with the given Gson, then wires the result to the
 * context, its options and the learning-path supplier. Call setLearningPathSupplier before get, or
 * null is attached instead. Each get call decodes and parses again.
 */
package com.lorlator.appl.cache;

import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.core.ContextManager;

public class CourseSupplier
implements Supplier<CourseTranscriptCache> {
    private final String key;
    private final Gson gson;
    private final ContextManager context;
    private Supplier<LearningPath> learningPathSupplier;

    public CourseSupplier(String value, Gson gson, ContextManager context) {
        this.key = value;
        this.gson = gson;
        this.context = context;
    }

    public void setLearningPathSupplier(Supplier<LearningPath> supplier) {
        this.learningPathSupplier = supplier;
    }

    @Override
    public CourseTranscriptCache get() {
        String content = RedisCache.decodeValue(this.key);
        // orNull turns an absent parse result into null. get then returns that null without wiring
        // anything.
        CourseTranscriptCache cache = (CourseTranscriptCache) JsonUtil.fromJson(content, CourseTranscriptCache.class, this.gson).orNull();
        if (cache != null) {
            cache.setContext(this.context);
            cache.setOptions(this.context.getOptions());
            // refreshEntries runs after the context and options are set and before the
            // learning-path supplier is attached.
            cache.refreshEntries();
            cache.setLearningPathSupplier(this.learningPathSupplier);
        }
        return cache;
    }
}
