/*
 * Caches course offerings in nested maps, from a string key to an integer key to a CourseOffering,
 * on top of StoreCache with the REVISION cache config.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.StoreCache;

import java.sql.Connection;
import java.util.Map;

public class CourseCache extends StoreCache<Map<String, Map<Integer, CourseOffering>>> {
	
	public CourseCache(
		final ContextManager ctxt,
		final CacheFactory minBatSize,
		final int maxCapacity,
		final int partitionCount,
		final boolean fifoRemoval
	) {
		
		super(
			ctxt, minBatSize, maxCapacity,
				partitionCount, fifoRemoval, CacheConfig.REVISION
		);
	}
	
	@Override
	public void load(
		final Connection conn, 
		final Map<Class<?>, Cache<?, ?>> storeDependencies
	) {
		
		// Loading ignores the connection and hands the shared dependency map and the
		// CourseAttemptDao class to putIfEnabled.
		super.putIfEnabled(
			storeDependencies, CourseAttemptDao.class
		);
	}
}
