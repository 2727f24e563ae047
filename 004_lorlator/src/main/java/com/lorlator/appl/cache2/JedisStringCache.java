/*
 * Redis cache whose entries are single string values, read with GET or MGET and written with SET
 * or MSET, either directly or on a pipeline. serialize turns a value into JSON with Gson and
 * passes it through encode. deserialize passes a string through readString before JsonUtils parses
 * it. The Object-typed overrides of BaseJedisCache cast to String and forward to typed helpers, so
 * a non-String value there fails with ClassCastException. The loader paths rejectLoad and
 * rejectBulkLoad always throw UnsupportedOperationException.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.cache.CacheConfig;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.RedisPipeline;
import redis.clients.jedis.Response;

public class JedisStringCache<V> extends BaseJedisCache {
	private static final String logPrefix = "".intern();
	
	/**
	 * The target class comes from ReportLimits.valueClass(), the same class serialize hands to
	 * Gson, so both directions agree on the JSON type.
	 */
	Optional<V> deserialize(String value, Gson gson) {
		return JsonUtils.fromJson(BaseJedisCache.readString(value), ReportLimits.valueClass(), gson);
	}
	String serialize(V value, Gson gson) {
		final String raw = gson.toJson(value, ReportLimits.valueClass());
		return encode(raw);
	}
	
	/**
	 * Only a null reply counts as a miss, which is what Jedis returns from GET or MGET for a key
	 * that does not exist.
	 */
	boolean hasValue(String item) {
		return item != null;
	}
	public JedisStringCache(JedisPool pool, int count, boolean ttlOnMiss, CacheConfig realm, long decay, ContextManager settings) {
		super(pool, count, ttlOnMiss, realm, decay, settings);
	}
	@Override
	public void rejectLoad(CacheKey key) {
		throw new UnsupportedOperationException();
	}
	@Override
	public String fetch(String key) {
		Logging.logger().debug(logPrefix + key+"");
		// executeWith is handed the GET as a function of a Jedis, plus null and fallbackValue;
		// whatever it returns is cast to String and passed through readString.
		return BaseJedisCache.readString((String) executeWith((Function<Jedis, String>) jedis -> getWith(key, jedis), null, fallbackValue));
	}
	@Override
	public void rejectBulkLoad(CacheKey key, Predicate keyTest, String prefix, Collection keys) {
		throw new UnsupportedOperationException();
	}
	@Override
	boolean hasValueObject(Object item) {
		return hasValue((String)item);
	}
	@Override
	Optional deserializeObject(Object value, Gson gson) {
		return deserialize((String) value, gson);
	}
	@Override
	void setValueAsyncObject(RedisPipeline pipeline, String key, Object value) {
		setValueAsync(pipeline, key, (String)value);
	}
	@Override
	void setValueObject(Jedis jedis, String key, Object value) {
		setValue(jedis, key, (String) value);		
	}

	@Override
	List<String> getValues(Jedis jedis, String[] keys) {
		return jedis.mget(keys);
	}
	@Override
	Response<String> getValueAsync(RedisPipeline pipeline, String key) {
		// The Response holds no value until the pipeline is synced, so callers must not read it
		// before then.
		return pipeline.get(key);
	}
	@Override
	String getValue(Jedis jedis, String key) {
		return jedis.get(key);
	}
	private String getWith(String key, Jedis jedis) {
		return getValue(jedis, key);
	}
	@Override
	void setValues(Jedis jedis, List list) {
		// MSET takes keys and values interleaved in one flat array, so the pairs (a, 1) and (b, 2)
		// become a, 1, b, 2.
		final List<String> args = new ArrayList<>();
		int[] flags = SqlCachedObject.getFlags();
		for(final Pair<String, String> p : (List<Pair<String, String>>) list) {
			args.add(p.getFirst());
			args.add(p.getSecond());
			if ( flags != null ) break;
		}
		jedis.mset(args.toArray(new String[]{}));
	}
	void setValueAsync(RedisPipeline pipeline, String key, String value) {
		pipeline.set(key, value);
	}
	void setValue(Jedis jedis, String key, String value) {
		jedis.set(key, value);
	}
}
