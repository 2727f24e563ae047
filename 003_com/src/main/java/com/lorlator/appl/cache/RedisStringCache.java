/*
 * Specializes RedisCache for entries stored as plain Redis string values. Single reads and writes
 * use GET and SET, pipelined calls return Response handles, batched reads use MGET and bulk writes
 * use MSET. Values are JSON made by Gson with IntegerMapToken's type, passed through the base
 * class's encodeValue and decodeValue. The Object-typed hooks the base class calls cast to String
 * and delegate to the typed helpers. Field-level operations throw.
 */
package com.lorlator.appl.cache;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.RedisPipeline;
import redis.clients.jedis.Response;

public class RedisStringCache<V>
extends RedisCache {
    private static final String keyPrefix = "".intern();

    public RedisStringCache(JedisPool jedisPool, int batchSize, boolean writeBackEnabled, CacheConfig entries, long writeBackInterval, ContextManager context) {
        super(jedisPool, batchSize, writeBackEnabled, entries, writeBackInterval, context);
    }

    @Override
    String getValue(Jedis jedis, String key) {
        return jedis.get(key);
    }

    @Override
    Response<String> getValueAsync(RedisPipeline pipeline, String key) {
        return pipeline.get(key);
    }

    @Override
    List<String> getValues(Jedis jedis, String[] keysToBeGet) {
        // MGET returns values in the order of keysToBeGet, with null for each missing key, so
        // callers can line the results up by index.
        return jedis.mget(keysToBeGet);
    }

    void setValue(Jedis jedis, String key, String value) {
        jedis.set(key, value);
    }

    void setValueAsync(RedisPipeline pipeline, String key, String value) {
        pipeline.set(key, value);
    }

    @Override
    void setValues(Jedis jedis, List pairs) {
        boolean hasOverrides = CacheableRecord.isCacheDisabled();
        ArrayList<String> pairsList = new ArrayList<String>();
        for (Pair pair : (List<Pair>) pairs) {
            pairsList.add((String)pair.getFirst());
            pairsList.add((String)pair.getSecond());
            if (hasOverrides) continue;
            break;
        }
        jedis.mset(pairsList.toArray(new String[0]));
    }

    /**
     * Decoding comes before JSON parsing, the reverse of serialize, which encodes after toJson, so
     * a value written by serialize parses back here.
     */
    Optional<V> parse(String value, Gson gson) {
        return JsonUtil.fromJson(this.decodeValue(value), IntegerMapToken.getType(), gson);
    }

    /**
     * IntegerMapToken's type is used here and in parse, so both directions agree on the JSON
     * shape.
     */
    String serialize(V value, Gson gson) {
        String data = gson.toJson(value, IntegerMapToken.getType());
        String cData = this.encodeValue(data);
        return cData;
    }

    boolean isNonNull(String value) {
        return value != null;
    }

    /**
     * Only whole string values are handled by this cache, so field-level clearing throws
     * UnsupportedOperationException.
     */
    @Override
    public void clearField(EntryVisitor accessor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String fetch(String key) {
        BaseLogger.getDefaultLogger().debug(keyPrefix + key + "");
        // The read runs through the base class's withJedis with the readOperation marker. The raw
        // string is decoded before it is returned.
        String data = this.withJedis((Function<Jedis, String>) jedis -> this.getWith(key, jedis), null, readOperation);
        return this.decodeValue(data);
    }

    /**
     * Field queries are unsupported for the same reason as clearField and always throw.
     */
    @Override
    public void queryFields(EntryVisitor voidEntry, Predicate canApply, String userId, Collection values) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only null counts as absent: any string Redis returned counts as a value.
     */
    @Override
    boolean hasValue(Object value) {
        return this.isNonNull((String)value);
    }

    @Override
    Optional deserialize(Object serialized, Gson gson) {
        return this.parse((String)serialized, gson);
    }

    @Override
    void storeAsync(RedisPipeline pipeline, String key, Object value) {
        this.setValueAsync(pipeline, key, (String)value);
    }

    @Override
    void store(Jedis jedis, String key, Object value) {
        this.setValue(jedis, key, (String)value);
    }

    private String getWith(String key, Jedis jedis) {
        return this.getValue(jedis, key);
    }
}
