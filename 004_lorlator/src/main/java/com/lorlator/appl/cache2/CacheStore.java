package com.lorlator.appl.cache2;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface CacheStore<K, V> {
	/**
	 * Returns all data in store.
	 */
	public Map<K, V> getAll();
	
	/**
	 * Sets the entire backing store contents.
	 */
    public void setAll(Map<K, V> elements);

	/**
	 * Clears the store.
	 */
    public void clear();
    
    /**
     * Gets a count of items in the database store.
     * @param db a database connection
     * @return a count, which may be zero
     */
    public int count(Connection db);

	/**
	 * Loads a single value from data store.
	 */
    public V load(Connection db, K key);
    
    public boolean exists(Connection db, K key);

	/**
	 * Loads many values from data store.
	 */
    public List<V> loadMany(Connection db, Iterable<K> keys);
    
    
	public boolean isEmpty();
	
	

}
