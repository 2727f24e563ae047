/*
 * Caches the map of learning packages and acts as the LoaderConfig that MetaDataLoader looks up,
 * so loaders built under the same context manager read through this cache. On initialization it
 * binds itself to MetaDataLoader, optionally preloads every package and registers a dependency on
 * learning objects, whose changes invalidate the cached map.
 */
package com.lorlator.dao.session;

import com.lorlator.appl.pool.PoolDataSource;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.program.LearningPackage;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.DependentCache;

import java.sql.Connection;
import java.util.Map;

public class SessionBasicInfoDao extends DependentCache<Map<String, LearningPackage>> implements LoaderConfig {

	private final boolean							skipInitialLoad;

	public SessionBasicInfoDao( ContextManager contextManager, PoolDataSource dataSource, int initialCap, int maxCap,
			boolean reloadEnabled, boolean skipInitialLoad ) {
		super( contextManager, dataSource, initialCap, maxCap, reloadEnabled, CacheConfig.PROGRAM_SESSION_BASIC_INFO );
		this.skipInitialLoad = skipInitialLoad;
	}

	@Override
	public void initialize( Connection connection, Map<Class<?>, Cache2<?, ?>> cacheMapRef ) {
		super.bind( cacheMapRef, MetaDataLoader.class );
		if( isActive() ) {
			// With skipInitialLoad set, no value is loaded here.
			if( !skipInitialLoad ) {
				setValue( new DirectDataLoader( connection ).loadAll() );
			}
			addDependency( CacheConfig.LEARNING_OBJECT );
		}
	}

	@Override
	public void onSourceChanged( CacheConfig source, Object sourceJoinObject, Object targetJoinObject ) {
		String[]	guardArray = MetaDataLoader.getGuardArray();
		switch(source) {
			case LEARNING_OBJECT:
				invalidate();
				// A non-null shared guard array keeps a learning-object change from reaching this
				// cache's own dependents; other sources are always passed on.
				if( guardArray != null )
					return;
				break;
			default:
				break;
		}
		notifyDependents( source );

	}

}
