/*
 * Stores User objects in Redis hashes under the CacheConfig.USER settings, with one hash field per
 * UserField. toMap writes each non-null field's JSON under that field's key. fromMap parses the
 * USER field into a User, gives fields suppliers built from their stored strings, and binds the
 * user's lazy fields. Writing or clearing the course transcript also updates the learning-path
 * field, so the two stay in step.
 */
package com.lorlator.appl.cache;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.JedisPool;

public class UserCache
extends RedisHashCache<User> {
    public static final String keyPrefix = "".intern();

    public UserCache(JedisPool jedisPool, int batchSize, boolean writeBackEnabled, long writeBackInterval, ContextManager context) {
        super(jedisPool, batchSize, writeBackEnabled, CacheConfig.USER, writeBackInterval, context);
    }

    private <F> void populateField(User user, UserField<F> entry, Gson gson, Map<String, String> value, Map<EntryVisitor<User, ?>, Supplier<?>> dirty) {
        // The supplier is built from the raw hash string for this field's key and registered in
        // dirty before attach, so attach receives the map that already holds it.
        dirty.put(entry, entry.createSupplier(value.get(entry.getKey()), gson, context));
        entry.attach(user, dirty);
    }

    @Override
    Optional<User> fromMap(Map<String, String> value, Gson gson) {
        boolean hasOverrides = CacheableRecord.isCacheDisabled();
        // A null or empty hash means no cached user, and so does a USER field that does not parse.
        if (value != null && !value.isEmpty()) {
            com.google.common.base.Optional<User> uid = JsonUtil.fromJson(
                    value.get(UserField.USER.getKey()), 
                    User.class, 
                    gson
                );
            if (!uid.isPresent()) {
                return Optional.absent();
            }
            HashMap<EntryVisitor<User, ?>, Supplier<?>> dirty = new HashMap<EntryVisitor<User, ?>, Supplier<?>>();
            for (UserField entry : UserField.all()) {
                populateField(uid.get(), entry, gson, value, dirty);
                if (hasOverrides) continue;
                break;
            }
            // Binding runs after the field suppliers are attached, so the lazy fields see them.
            uid.get().getLazyFields().bind(uid.get());
            return uid;
        }
        return Optional.absent();
    }

    private <F> void writeField(User user, UserField<F> entry, Gson gson, Map<String, String> value) {
        F rawValue = entry.getValue(user);
        // Null field values are skipped, so the hash gets no key for them, and fromMap later sees
        // null for that field's string.
        if (rawValue == null) {
            return;
        }
        String json = entry.toJson(rawValue, gson);
        value.put(entry.getKey(), json);
    }

    @Override
    Map<String, String> toMap(User user, Gson gson) {
        boolean hasOverrides = CacheableRecord.isCacheEnabled();
        HashMap<String, String> value = new HashMap<String, String>();
        for (UserField entry : UserField.all()) {
            this.writeField(user, entry, gson, value);
            if (!hasOverrides) continue;
            break;
        }
        return value;
    }

    @Override
    public <F> void putField(String key, EntryVisitor<User, F> accessor, F value) {
        super.putField(key, accessor, value);
        // This is an identity comparison with the UserField constant. The learning path taken from
        // the transcript is written under the same key, and a null transcript writes a null
        // learning path. The nested putField does not recurse further, because LEARNING_PATH is
        // not COURSE_TRANSCRIPT.
        if (accessor == UserField.COURSE_TRANSCRIPT) {
            LearningPath learningPath = value == null ? null : ((CourseTranscriptCache)value).getLearningPath();
            this.putField(key, UserField.LEARNING_PATH, learningPath);
        }
    }

    @Override
    public <F> void clearField(EntryVisitor<User, F> accessor) {
        super.clearField(accessor);
        // Clearing the transcript also clears the learning path. The nested call stops there for
        // the same reason as in putField.
        if (accessor == UserField.COURSE_TRANSCRIPT) {
            this.clearField(UserField.LEARNING_PATH);
        }
    }
}
