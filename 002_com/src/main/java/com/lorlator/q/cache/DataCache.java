/*
 * Collects the lookup tables one cache instance needs: three maps taken from the context manager,
 * plus titles, descriptions and overrides loaded through DAOs on a single connection. The static
 * create method fills these maps, loading titles and descriptions in batches when more than 1000
 * are requested, then picks a subclass from two feature flags. The constructor is private, so only
 * classes nested in DataCache can extend it. Every getter returns the stored map object itself, so
 * changes a caller makes show up in the cache.
 */
package com.lorlator.q.cache;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.OptionDao;
import com.lorlator.dao.appl.catalog.description.DescriptionDao;
import com.lorlator.dao.appl.certificate.CertificateDefinitionDao;
import com.lorlator.dao.overrides.store.OverrideDao;
import com.lorlator.config.app.AppSettings;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DataCache {
	private final Map<Integer, String> idNames;
	private final Map<String, String> codeNames;
	private final Map<String, String> nameCodes;
	private final Map<Integer, String> titlesById;
	private final Map<String, String> descriptions;
	protected final Map<String, String> options;
	protected final Map<String, String> overrides;
	
	private DataCache(Map<Integer, String> idNames, Map<String, String> codeNames,
			Map<String, String> nameCodes, Map<Integer, String> titlesById, Map<String, String> descriptions,
			Map<String, String> options, Map<String, String> overrides) {
		this.idNames = idNames;
		this.codeNames = codeNames;
		this.nameCodes = nameCodes;
		this.titlesById = titlesById;
		this.descriptions = descriptions;
		this.options = options;
		this.overrides = overrides;
	}
	
	public Map<String, String> getDescriptions() {
		return descriptions;
	}
	
	public Map<Integer, String> getTitlesById() {
		return titlesById;
	}
	
	public abstract String lookup(String id);
	
	public Map<Integer, String> getIdNames() {
		return idNames;
	}

	public Map<String, String> getCodeNames() {
		return codeNames;
	}

	public Map<String, String> getNameCodes() {
		return nameCodes;
	}

	public Map<String, String> getOverrides() {
		return overrides;
	}
	
	public static DataCache create(Connection cn, ContextManager appContext, Collection<String> requestedTitles, AppSettings settings) {
		Map<Integer, String> idNames = appContext.getIdNameTable().asMap();
		Map<String, String> codeNames = appContext.getCodeNameTable().asMap();
		Map<String, String> nameCodes = appContext.getNameCodeTable().getEntries();
		Map<Integer, String> titlesById = new HashMap<Integer, String>();
		Map<String, String> descriptions = new HashMap<String, String>();
		Map<String, String> overrides = new HashMap<String, String>();
		
		// Exactly 1000 titles still take the single-call branch; only 1001 or more are split into
		// chunks.
		if (requestedTitles.size() > 1000) {
			// load in chunks of at most 1000 titles
			List<String> titles = new ArrayList<String>(requestedTitles);
			// The chunk count is a ceiling division: 2500 titles give (2500+999)/1000 = 3 chunks,
			// covering indexes 0-999, 1000-1999 and 2000-2499, with Math.min shortening the last
			// one.
			for(int i=0; i< (titles.size() + 999) / 1000; i++) {
				int s = i * 1000;
				int e = Math.min((i * 1000) + 1000, titles.size());
				// putAll merges each chunk's result, so a key returned by two chunks keeps the
				// later chunk's value; a new DescriptionDao is created for each chunk.
				titlesById.putAll(CertificateDefinitionDao.loadTitles(cn, titles.subList(s, e)));
				descriptions.putAll(new DescriptionDao(cn).loadDescriptions(titles.subList(s, e)));
			}
			
		} else {
			titlesById.putAll(CertificateDefinitionDao.loadTitles(cn, requestedTitles));
			descriptions.putAll(new DescriptionDao(cn).loadDescriptions(requestedTitles));
		}

		// Overrides are loaded in full and do not depend on the requested titles.
		overrides.putAll(new OverrideDao(cn).loadAll());
		
		// Either flag selects the alternate cache, and this return comes before the option query,
		// so options are loaded only when the standard cache is built.
		if (settings.getFeatures().isAlternateCacheEnabled() || settings.getFeatures().isAlternateCacheForced())
			return new AlternateCache(idNames, codeNames, nameCodes, titlesById, descriptions, overrides);
		
		Map<String, String> options = new OptionDao(cn).loadAll();
		
		return new StandardCache(idNames, codeNames, nameCodes, titlesById, descriptions, options, overrides);
	}

	
}
