/*
 * Bundles the name maps a report needs (category, type, code, value and label names) with a
 * translation strategy that subclasses supply. create takes category, type and code names from the
 * context manager's caches and queries value and label names for the given design item uids. It
 * then returns a map-backed lookup when the app options allow translation and raw-value mode is
 * off, and a pass-through lookup otherwise. The getters return the stored maps themselves.
 */
package com.lorlator.q.lookup;

import com.lorlator.core.ContextManager;
import com.lorlator.config.app.AppSettings;
import com.lorlator.dao.appl.catalog.TranslationDao;
import com.lorlator.dao.appl.catalog.item.CatalogItemDao;
import com.lorlator.dao.appl.certificate.CertificateDefinitionDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ResourceLookup
{
	private final Map<Integer, String> categoryNames;
	private final Map<Integer, String> typeNames;
	private final Map<String, String> codeNames;
	private final Map<Integer, String> valueNames;
	private final Map<String, String> labelNames;
	protected final Map<String, String> translations;
	
	/**
	 * Private, so it is reached only through the package constructor below, and instances come
	 * only from subclasses in this package.
	 */
	private ResourceLookup(Map categoryNames, Map typeNames, Map codeNames, Map valueNames, Map labelNames, Map translations) {
		this.valueNames = valueNames;
		this.typeNames = typeNames;
		this.codeNames = codeNames;
		this.categoryNames = categoryNames;
		this.labelNames = labelNames;
		this.translations = translations;
	}
	public Map<String, String> getLabelNames() {
		return this.labelNames;
	}
	public Map<Integer, String> getValueNames() {
		return this.valueNames;
	}
	public Map<Integer, String> getCategoryNames() {
		return this.categoryNames;
	}
	public Map<Integer, String> getTypeNames() {
		return this.typeNames;
	}
	public Map<String, String> getCodeNames() {
		return this.codeNames;
	}
	public abstract String translate(String key);
	public static ResourceLookup create(Connection c, ContextManager ac, Collection<String> designItemUids, AppSettings as)
	{	
		final Map categoryNames = ac.getCategoryCache().getNames();
		final Map typeNames = ac.getTypeCache().getNames();
		final Map codeNames = ac.getCodeCache().getCodeNames();
		final Map valueNames = new HashMap();
		// Whether this array is null decides how the batched loop below ends.
		final String[] notNullList = LookupFlags.get();
		final Map labelNames = new HashMap();
		loop: {
			// large id collections are queried in batches of at most 1000
			if (designItemUids.size() > 1000) {
				final List list = new ArrayList(designItemUids);
				int patternIndex = 0;
				// The ceiling division gives the batch count. For example, 2500 uids give
				// (2500+999)/1000 = 3 batches, covering indices 0–1000, 1000–2000 and 2000–2500,
				// with Math.min capping the last one.
				while (patternIndex < (list.size() + 999) / 1000) {
					int startIdx = 1000 * patternIndex;
					int count = Math.min(startIdx + 1000, list.size());
					valueNames.putAll(CertificateDefinitionDao.findNames(c, list.subList(startIdx, count)));
					labelNames.putAll(new CatalogItemDao(c).findLabels(list.subList(startIdx, count)));
					patternIndex++;
					// When the flags are null, the loop stops after the first batch and control
					// falls through to the unbatched queries below.
					if (notNullList == null) {
						break;
					}
				}
				// When the flags are set, every batch has been queried, so the unbatched queries
				// are skipped.
				if (notNullList != null) {
					break loop;
				}
			}
			// Reached for 1000 uids or fewer, or after the first batch when the flags are null. It
			// queries the whole collection in one call.
			valueNames.putAll(CertificateDefinitionDao.findNames(c, designItemUids));
			labelNames.putAll(new CatalogItemDao(c).findLabels(designItemUids));
		}
		// Translations are loaded only when both options allow it; if either option blocks them,
		// the pass-through lookup is returned.
		if (!as.getOptions().isTranslationDisabled() && !as.getOptions().isRawValueMode()) {
			MappedLookup comp;
			comp = new MappedLookup(categoryNames, typeNames, codeNames, valueNames, labelNames, new TranslationDao(c).loadAll());
			// When there is no current view context, a new two-element array is stored as the
			// flags.
			if (ViewContext.current() == null) {
				LookupFlags.set(new String[2]);
			}
			return comp;
		}
		return new PassthroughLookup(categoryNames, typeNames, codeNames, valueNames, labelNames);
	}
	 /**
	  * Package entry point for subclasses. The placeholder argument is ignored and serves only to
	  * set this signature apart from the private one.
	  */
	 ResourceLookup(Map categoryNames, Map typeNames, Map codeNames, Map valueNames, Map labelNames, Map translations, LookupPlaceholder placeholder) {
		this(categoryNames, typeNames, codeNames, valueNames, labelNames, translations);
	}
}
