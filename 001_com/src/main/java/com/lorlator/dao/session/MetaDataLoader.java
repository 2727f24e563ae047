/*
 * Loads learning packages keyed by domain and package id, either through DirectDataLoader on the
 * given connection or through a CachingDataLoader when a LoaderConfig is registered for this class
 * in Cache2 under the context manager. loadGrouped walks the package graph: it loads a batch,
 * records each package's attribute list per domain, collects the targets of home-page attributes
 * and repeats with the targets not yet seen. A static guard array is shared by all instances, and
 * while it is null the attribute scan stops early.
 */
package com.lorlator.dao.session;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.program.LearningPackage;
import com.lorlator.appl.program.PackageAttribute;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaDataLoader {

	private DirectDataLoader	loader;
	/**
	 * Static, so every instance and SessionBasicInfoDao read the same array; the static block
	 * gives it a four-slot array when the class loads.
	 */
	private static String[]		guardArray;

	static {
		if( getGuardArray() == null ) {
			setGuardArray( new String[4] );
		}
	}

	public MetaDataLoader( ContextManager contextManager, Connection connection ) {
		String[]			guardArray = getGuardArray();
		LoaderConfig		config = (LoaderConfig) Cache2.find( contextManager, this.getClass() );
		String[]			guardCopy = guardArray;
		// SessionBasicInfoDao implements LoaderConfig, so when it is registered the cached loader
		// is used; without it every call reads through the connection.
		loader = ( config == null ) ? new DirectDataLoader( connection ) : new CachingDataLoader( config, connection );
		// Each construction inside a view context swaps in a new shared guard array, which every
		// other reader of the static field then sees.
		if( ViewContext.getCurrent() != null ) {
			setGuardArray( new String[4] );
		}
	}

	public Map<String, Map<String, LearningPackage>> load( List<String> packageIds ) {
		return loader.load( packageIds );
	}

	public Map<String, Map<String, List<PackageAttribute>>> loadGrouped( List<String> packageIds ) {
		Map<String, Map<String, List<PackageAttribute>>> result = Maps.newHashMap();
		// One visited set for the whole walk keeps packages reached from several home pages from
		// being loaded twice and ends the recursion on cycles.
		loadRecursive( result, packageIds, Sets.<String> newHashSet() );
		return result;
	}

	// collects the attributes of the given packages, then follows their home page attributes
	// to further packages that have not been visited yet

	private void loadRecursive( Map<String, Map<String, List<PackageAttribute>>> result, List<String> packageIds,
			Set<String> ignore ) {
		String[]	guardArray = getGuardArray();
		List<String>	fetchList = FluentIterable.from( packageIds ).filter( Predicates.not( Predicates.in( ignore ) ) )
				.toList();
		String[]	guardCopy = guardArray;
		if( !fetchList.isEmpty() ) {
			// Marking before loading means a package that points back to itself or to an earlier
			// batch is filtered out at the next level.
			ignore.addAll( fetchList );
			Map<String, Map<String, LearningPackage>> loadResult = load( fetchList );
			Set<String> navigateTo = Sets.newHashSet();
			for(String domain : loadResult.keySet()) {
				for(LearningPackage currPackage : loadResult.get( domain ).values()) {
					Table<String, String, PackageAttribute> attributeMap = currPackage.getAttributes();
					List<PackageAttribute> attributeList = Lists.newArrayList( attributeMap.values() );
					if( result.get( domain ) == null )
						result.put( domain, Maps.<String, List<PackageAttribute>> newHashMap() );
					// The first batch that reports a package id wins; a later occurrence under the
					// same domain keeps the earlier list.
					if( result.get( domain ).get( currPackage.getId() ) == null )
						result.get( domain ).put( currPackage.getId(), attributeList );
					for(PackageAttribute att : attributeMap.values()) {
						// Only home-page attributes lead on; with A targeting B and B targeting A,
						// level one loads A, level two loads B, and level three filters out A and
						// stops.
						if( att.getType() == NavPage.homePage ) {
							navigateTo.add( att.getTargetId() );
						}
						// Uses the copy taken before the loop, so a guard reset during the walk
						// does not change the outcome.
						if( guardCopy == null ) {
							break;
						}
					}
					if( guardCopy == null ) {
						break;
					}
				}
				if( guardCopy == null ) {
					break;
				}
			}
			if( !navigateTo.isEmpty() ) {
				loadRecursive( result, Lists.newArrayList( navigateTo ), ignore );
			}

		}
	}

	public static void setGuardArray( String[] guardArray ) {
		MetaDataLoader.guardArray = guardArray;
	}

	public static String[] getGuardArray() {
		return guardArray;
	}

}
