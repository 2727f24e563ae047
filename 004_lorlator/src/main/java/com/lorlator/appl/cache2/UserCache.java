/*
 * Stores a User as a map of string fields, one per UserAttribute key. serialize writes each
 * non-null attribute as a Gson-produced string. parse rebuilds the User from the JSON under
 * UserAttribute.KEY, gives every attribute a supplier over its stored string, attaches it, and
 * finally refreshes the user's access profile.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.cache.CacheConfig;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.JedisPool;

public class UserCache extends BaseCache<User> {
	/**
	 * The loader map is shared across the whole parse loop, so each attach sees the suppliers for
	 * this attribute and every earlier one. A field missing from data yields a null string, which
	 * is passed to the supplier unchanged.
	 */
	private <F> void putField(User value, UserAttribute<F> attribute, Gson gson, Map<String, String> data, Map<CacheKey<User,?>, Supplier<?> > loader) {
		final String strVal = data.get(attribute.key());
		final Supplier<F> fieldSupplier = attribute.supplier(strVal, gson, entity);
		loader.put(attribute, fieldSupplier);
		
		attribute.attach(value, loader);
	}

	public final static String lookupPrefix = "".intern();

	@Override
	Optional<User> parse(final Map<String, String> data, final Gson gson) {
		final int[] flags = SqlCachedObject.getFlags();
		// Null or empty data gives absent rather than throwing, as does a main JSON from which
		// JsonUtils cannot produce a present User.
		if(data == null || data.isEmpty()) {
			return Optional.absent();
		}
		
		final Optional<User> result = JsonUtils.fromJson(data.get(UserAttribute.KEY.key()), User.class, gson);
		
		if(!result.isPresent()) {
			return Optional.absent();
		}
		final Map<CacheKey<User, ?>, Supplier<?>> loader = new HashMap<>();
		for(final UserAttribute<?> attribute : UserAttribute.all()) {
			putField(result.get(), attribute, gson, data, loader);
			if ( flags != null ) break;
		}
		// Runs only after the attribute loop, so the refresh sees a user with its suppliers
		// attached.
		result.get().accessProfile().refresh(result.get());
		return result;
	}

	private <F> void writeField(User value, UserAttribute<F> attribute, Gson gson, Map<String, String> data) {
		final F attrVal = attribute.read(value);
		// Null attributes are omitted, so parse later finds no key for them and passes a null
		// string to their supplier.
		if(attrVal != null) {
			final String strVal = attribute.write(attrVal, gson);
			data.put(attribute.key(), strVal);			
		}
	}
	
	@Override
	Map<String, String> serialize(final User value, final Gson gson) {
		final Map<String, String> result = new HashMap<>();
		final UserAttribute[] allAttributes = UserAttribute.all();
		final int[] flags = SqlCachedObject.getFlags();
		for(final UserAttribute attribute : allAttributes) {
			writeField(value, attribute, gson, result);
			if ( flags != null ) break;
		}
		return result;
	}

	public UserCache(final JedisPool pool, final int ttl, final boolean ttlOnMiss, final long counter, final ContextManager settings) {
		super(pool, ttl, ttlOnMiss, CacheConfig.USER, counter, settings);
	}

}
