/*
 * Manages per-locale language bundles for catalogs on top of ExtendedLanguageManager, supplying
 * CatalogBundle construction, an existence check through CatalogExistsQuery and the catalog kinds.
 * After a save, a catalog that the content service has already loaded is updated in place. A
 * primary bundle's title and description are copied onto it. The bundle for that locale is then
 * removed or replaced, depending on hasKey. getCatalogNames resolves one display title per catalog
 * id for a user assignment.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.content.ContentService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.DataSource;
import com.lorlator.dao.appl.catalog.CatalogExistsQuery;
import com.lorlator.dao.order.CatalogBundle;
import com.lorlator.dao.order.CatalogKind;
import com.lorlator.dao.order.CatalogLanguageDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatalogLanguageManager extends ExtendedLanguageManager<CatalogBundle, CatalogKind> {

    /**
     * Can be null, in which case afterSave skips catalog syncing. getCatalogNames calls it without
     * a check, so it needs this set.
     */
    private final ContentService catalogService;
    
    public CatalogLanguageManager(Connection connection, DataSource dataSource, PermittedObjectPool permittedObjects, 
            ContentService catalogService) {
        super(connection, dataSource, new CatalogLanguageDao(connection), permittedObjects);
        this.catalogService = catalogService;
    }
    
    @Override
    protected ObjectType getEntityType() {        
        return ObjectType.CATALOG;
    }
    
    @Override
    public CatalogBundle create(String key, String locale, String title, SignatureInfo signature, boolean resolver) {        
        return new CatalogBundle(key, locale, title, resolver, signature);
    }
    
    @Override
    public boolean exists(Connection connection, String id) {
        return new CatalogExistsQuery(connection).exists(id);
    }
    
    @Override
    protected CatalogKind[] enumValues() {
        return CatalogKind.allKinds();
    }
    
    /**
     * Builds a resolver bundle with no key and passes the key argument in the slot that create
     * uses for the title. It sets the name and description, attaches the bundle under the
     * organization, and only then registers the catalog for the creator and locale.
     */
    public void createCatalog(Connection connection, String key, String locale, String name, 
            String desc, String organization, String creator) throws LocalizedException {
        CatalogBundle bundle = new CatalogBundle(null, locale, key, true, null);
        bundle.setName(name);
        bundle.setDescription(desc);
        attachLanguage(bundle, organization);
        registerCatalog(creator, locale, null, true, organization);
    }
    
    /**
     * Loads every requested catalog in one call, then takes the title of the bundle that
     * BundleResolver picks for the assignment. Precondition: each id must come back from
     * loadCatalogs, because the looked-up catalog is dereferenced directly.
     */
    public Map<String, String> getCatalogNames(Set<String> catalogId, UserAssignment assignment) {
        Map<String, String> names = new HashMap<String, String>();
        Map<String, Catalog> catalogs = catalogService.loadCatalogs(getDataSource(), catalogId);
        for (String id : catalogId) {
            names.put(id, BundleResolver.resolve(assignment, catalogs.get(id).getLanguageBundles()).getTitle());
        }
        return names;
    }
    
    @Override
    protected void afterSave(CatalogBundle entry, boolean hasKey) {
        Catalog catalog = null;
        // Only a catalog the content service has already loaded is updated, so unloaded catalogs
        // are never fetched just to be synced.
        if (catalogService != null && catalogService.isCatalogLoaded(entry.getKey()))
            catalog = catalogService.getCatalog(getDataSource(), entry.getKey());
        if (catalog != null) {
            if (entry.isPrimary()) {
                catalog.setTitle(entry.getTitle());
                catalog.setDescription(entry.getDescription());
            }
            // When hasKey is true, the cached bundle for the entry's locale is dropped; otherwise
            // the saved entry becomes that locale's bundle.
            if (hasKey)
                catalog.removeLanguageBundle(entry.getLocale());
            else
                catalog.setLanguageBundle(entry.getLocale(), entry);
        }
    }
    
    @Override
    protected void indexEntry(CatalogBundle entry, boolean hasKey) {        
        
    }
    
    /**
     * Shared Guava Function built from CatalogNameFunction, for transforms over Catalog
     * collections.
     */
    public static final Function<Catalog, String> catalogNameFunction = new CatalogNameFunction();
}
