/*
 * Language manager for catalog entries that plugs CatalogEntity, CatalogField and the catalog DAOs
 * into the generic bundle handling of AbstractLanguageManager. It also keeps an optional cache
 * registry of catalog entries in step with bundle changes. An import inserts a new bundle and then
 * registers the object. Localized names are read from cached entries, and after an update the
 * cached entry's texts and bundles are patched in place rather than reloaded. No search index is
 * kept for catalogs.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.binding.CatalogBindingDao;
import com.lorlator.dao.binding.CatalogEntity;
import com.lorlator.dao.binding.CatalogField;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatalogLanguageManager extends AbstractLanguageManager<CatalogEntity, CatalogField> {

	private final CacheRegistry catalogRegistry;

	public static final Function<CatalogEntry2, String> nameFunction = new CatalogNameFunction();

	public CatalogLanguageManager(Connection connection, RequestContext context, PermittedObjectPool permittedObjectPool, CacheRegistry catalogRegistry) {
		super(connection, context, new CatalogBindingDao(connection), permittedObjectPool);
		this.catalogRegistry = catalogRegistry;
	}

	@Override
	protected ObjectType getType() {
		return ObjectType.CATALOG;
	}

	@Override
    public CatalogEntity createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
	    // The CatalogEntity constructor takes enabled before the e-signature, unlike this
	    // factory's parameter order.
	    return new CatalogEntity(code, title, description, enabled, eSignature);
	}

	@Override
	public boolean exists(Connection connection, String entityId) {
		return new CatalogDao(connection).exists(entityId);
	}

	@Override
	protected CatalogField[] getValues() {
		return CatalogField.translatableFields();
	}

	public void importCatalog(Connection connection, String title, String name, String title2, String description, String idExpression, String resource) throws MessageException {
		// The code is left null and the name goes in the second slot. The bundle is inserted under
		// idExpression before the object is registered for the resource.
		CatalogEntity obj = new CatalogEntity(null, name, title, true, null);
		obj.setTitle3(title2);
		obj.setDescription(description);
		insertBundle(obj, idExpression);
		registerObject(resource, name, null, true, idExpression);
	}

	public Map<String, String> getLocalizedNames(Set<String> catalogCodes, User user) {
		Map<String, String> results = new HashMap<String, String>();
		Map<String, CatalogEntry2> catalogEntries = catalogRegistry.getCatalogEntries(getConnection(), catalogCodes);
		for (String catalogCode : catalogCodes) {
			// Every requested code must be present in the registry's result, because a missing
			// entry makes the lookup of its bundles fail.
			CatalogEntry2 catalogEntry = catalogEntries.get(catalogCode);
			String localizedValue = LanguageBundleResolver.selectBundleForUser(user, catalogEntry.getLanguageBundles()).getPrimaryText();
			results.put(catalogCode, localizedValue);
		}
		return results;
	}

	@Override
	protected void onUpdated(CatalogEntity entity, boolean delete) {
		CatalogEntry2 catalogEntry2 = null;
		// The registry may be null, and only entries already cached are touched, so an update
		// never loads an entry into the cache.
		if (catalogRegistry != null) {
			if (catalogRegistry.hasCatalogEntry(entity.getCode())) {
				catalogEntry2 = catalogRegistry.getCatalogEntry(getConnection(), entity.getCode());
			}
		}
		if (catalogEntry2 != null) {
			// A disabled bundle leaves the entry's primary text and description unchanged. On
			// delete, the bundle keyed by the entity's title is removed instead of being replaced.
			if (entity.isEnabled()) {
				catalogEntry2.setPrimaryText(entity.getPrimaryText());
				catalogEntry2.setDescription(entity.getDescription());
			}
			if (delete) {
				catalogEntry2.removeLanguageBundle(entity.getTitle());
				return;
			}
			catalogEntry2.setLanguageBundle(entity.getTitle(), entity);
		}
	}

	@Override
	protected void updateIndex(CatalogEntity entity, boolean delete) {
	}

}
