/*
 * Wraps another CacheFacade and adds its own caching layer for users, enrollment items, attribute
 * definitions, enrollment policies, organizations and catalog entries, plus a counter view; most
 * other calls go to the wrapped facade unchanged. Reads go through LayeredCache instances built by
 * the delegate's wrapCacheSimple. Each wraps a backing cache found by walking down nested
 * CachingDelegate layers to the first CounterSource. On a miss, the loader lambda calls the same
 * method on the delegate. Writes and evictions first invalidate or clear the matching local cache
 * and then forward the call. The constructor also fills a class-to-DAO map that lookupDao checks
 * before asking the delegate.
 */
package com.lorlator.appl.cache;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.R.Article;
import com.lorlator.appl.R.ArticleLoader;
import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.template.Template;
import com.lorlator.appl.preset.ColumnPresetType;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.CachedUserIndex;
import com.lorlator.appl.user.UserRepository;
import com.lorlator.appl.user.UserService2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.organization.OrganizationUnit;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.access.CatalogEntry;
import com.lorlator.appl.catalog.access.EnrollmentPolicy;
import com.lorlator.appl.attributes.PageLookup;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.binding.Binding;
import com.lorlator.appl.catalog.summary.Summary;
import com.lorlator.appl.preference.Preference;
import com.lorlator.appl.schema.TableMetadata;
import com.lorlator.appl.notification.RecipientData;
import com.lorlator.appl.plugin.DataLoader;
import com.lorlator.appl.plugin.DataSource;
import com.lorlator.appl.plugin.Registry;
import com.lorlator.appl.plugin.SourceKey;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.feature.FeatureEntry;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.adapters.virtualclassroom.record.ClassroomRecord;
import com.lorlator.cart.Checkout;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ItemRegistry;
import com.lorlator.core.cache.Cache2;
import com.lorlator.db.ValueStore;
import com.lorlator.dao.common.entity.DaoEntity;
import com.lorlator.dao.common.entity.EntityKey;
import com.lorlator.dao.appl.catalog.cache.CatalogView;
import com.lorlator.dao.binding.BindingDao;
import com.lorlator.dao.binding.BindingStore;
import com.lorlator.dao.binding.ContentRevisionDao;
import com.lorlator.dao.lookup.BatchLookup;
import com.lorlator.dao.lookup.LookupService;
import com.lorlator.dao.lookup.ServiceRegistration;
import com.lorlator.dao.transcript.PersonTranscriptDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.dao.session.SessionCache;
import com.lorlator.dao.session.SessionInfoHandler;
import com.lorlator.dao.session.SessionInfoSource;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.exception.ApiException2;
import com.lorlator.reminder.mail.ScoreEntry;
import com.lorlator.view.catalog.CatalogItem;
import com.lorlator.tx.catalog.session.SessionRecord;
import com.lorlator.util.Pair;
import com.lorlator.util.UtilValue;
import com.lorlator.util.logging.AsyncExecutor;
import com.lorlator.util.meta.MetaInfo;
import com.lorlator.state.SessionState;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Decorator over a CacheFacade. Instances can be stacked, because the backing lookups below
 * recurse through nested CachingDelegate delegates until they reach a CounterSource.
 */
public class CachingDelegate implements CacheFacade {

    /**
     * Wrapped facade. It receives every forwarded call and supplies the data loaded on a local
     * cache miss.
     */
    private final CacheFacade delegate;
    /**
     * Kept only to hand out through getConfig and to pass to the DAO loaders in the constructor;
     * it is not forwarded to the delegate.
     */
    private final ContextManager context;

    /**
     * Layered view over the delegate's user backing cache. Its clearFront is called before most
     * user or organization writes, evictions and refreshes are forwarded.
     */
    private final LayeredCache<User> userCache;
    /**
     * Enrollment items keyed by id. Single-key writes invalidate one entry, and clearItems
     * invalidates all of them.
     */
    private final LayeredCache<Enrollment> itemCache;
    /**
     * Attribute definitions keyed by AttributeScope.getKey(). It is only read when findAttribute
     * is called with check false.
     */
    private final LayeredCache<AttributeDefinition> attributeCache;
    private final LayeredCache<EnrollmentPolicy> catalogItemCache;
    /**
     * Counter wrapper over the delegate's count source. countView returns it, while getCounts,
     * getTotal and getLimit still go to the delegate.
     */
    private final CounterCache<Integer> countCache;
    private final LayeredCache<CatalogEntry2> catalogCache;

    /**
     * DAOs registered by the loaders run in the constructor. lookupDao checks this map before
     * asking the delegate, so entries here take precedence for their class.
     */
    private final Map<Class<?>, Cache2<?, ?>> daoByClass = new HashMap<>();
    private final LayeredCache<Organization3> organizationCache;

    /**
     * Field order matters here: the DAO loaders run before any LayeredCache is built, and each
     * getXBacking call must find a CounterSource somewhere down the delegate chain.
     */
    public CachingDelegate(CacheFacade cacheFacade, ContextManager context) {
        this.delegate = cacheFacade;
        this.context = context;
        // Each loader gets the matching DAO from the delegate's lookupDao, is called with a null
        // Connection, and may register entries into daoByClass.
        new CachedUserIndex((UserRepository) cacheFacade.lookupDao(UserService2.class)).load((Connection) null, daoByClass);
        new BindingDao((BindingStore) cacheFacade.lookupDao(ContentRevisionDao.class)).load((Connection) null, daoByClass);
        new SessionInfoHandler((SessionInfoSource) cacheFacade.lookupDao(SessionCache.class)).load((Connection) null, daoByClass);
        new ServiceRegistration((LookupService) cacheFacade.lookupDao(BatchLookup.class)).load((Connection) null, daoByClass);
        // Unlike the loaders above, this one is given this wrapper and both storage sources from
        // the context, so anything it looks up later goes through the caching layer.
        new PersonTranscriptDao(context, this, context.getStorage().getPrimary(), context.getStorage().getSecondary(), true).load((Connection) null, daoByClass);
        new DataLoader(context, (DataSource) cacheFacade.lookupDao(SourceKey.class)).load(null, daoByClass);

        // Each backing cache comes from the innermost CounterSource and is wrapped by the
        // delegate's wrapCacheSimple, so stacked delegates share one backing store per type.
        this.userCache = wrapCacheSimple(getUserBacking());
        this.itemCache = wrapCacheSimple(getItemBacking());

        this.attributeCache = wrapCacheSimple(getAttributeBacking());
        this.catalogItemCache = wrapCacheSimple(getCatalogItemBacking());

        // The counter source is found the same way as the backing caches: either the
        // CounterSource's field or the nested CachingDelegate's countView.
        this.countCache = wrapCounter(getCountCache());

        this.organizationCache = wrapCacheSimple(getOrganizationBacking());
        this.catalogCache = wrapCacheSimple(getCatalogBacking());
    }

    /**
     * A class registered locally in the constructor wins; any other class falls through to the
     * delegate. A null value stored under a present key is returned as null rather than falling
     * through.
     */
    @Override
    public Cache2<?, ?> lookupDao(Class<?> clazz) {
        try {
            return daoByClass.containsKey(clazz)
                    ? daoByClass.get(clazz)
                    : delegate.lookupDao(clazz);
        } catch (ApiException2 e) {
            // wrapException returns the same instance, so the original ApiException2 is rethrown
            // here and in every other catch block of this class.
            throw wrapException(e);
        }
    }

    @Override
    public Pair<String, Set<String>> resolveKeyedPair(CacheConfig config, String key, int mode) {
        return delegate.resolveKeyedPair(config, key, mode);
    }

    @Override
    public void bindValue(CacheConfig config, String value) {
        delegate.bindValue(config, value);
    }

    @Override
    public String resolveKey(CacheConfig config, String key) {
        return delegate.resolveKey(config, key);
    }

    @Override
    public void initialize(CacheConfig config, Connection conn) {
        delegate.initialize(config, conn);
    }

    @Override
    public void reset(CacheConfig config) {
        delegate.reset(config);
    }

    @Override
    public void appendLocalized(StringBuilder builder, Locale locale, boolean header, boolean note, Map<String, Integer> meta) {
        delegate.appendLocalized(builder, locale, header, note, meta);
    }

    @Override
    public void removeEntry(String key) {
        delegate.removeEntry(key);
    }

    @Override
    public PermissionChecker getPermissions(User user, boolean flag) {
        return delegate.getPermissions(user, flag);
    }

    @Override
    public final void putMetric(String name, UtilValue value, String group) {
        delegate.putMetric(name, value, group);
    }

    @Override
    public final UtilValue getMetric(String name, String group) {
        return delegate.getMetric(name, group);
    }

    @Override
    public String getDisplayName(String key) {
        return delegate.getDisplayName(key);
    }

    @Override
    public void updateCount(int amount) {
        delegate.updateCount(amount);
    }

    /**
     * The local entry is dropped before the delegate evicts its own copy, so a later getItem here
     * has to go through the delegate.
     */
    @Override
    public void evictItem(String id) {
        itemCache.invalidate(id);
        delegate.evictItem(id);
    }

    @Override
    public void evictItems(Collection<String> ids) {
        // Each id is invalidated one by one in the local cache, and then the whole collection is
        // passed to the delegate in a single call.
        ids.forEach(itemCache::invalidate);
        delegate.evictItems(ids);
    }

    @Override
    public void putPair(String key, String value) {
        delegate.putPair(key, value);
    }

    /**
     * A single user id still clears the whole front of userCache, because clearFront is called
     * without a key here, unlike putUser.
     */
    @Override
    public void evictUserMatch(Connection conn, String userId) {
        userCache.clearFront();
        delegate.evictUserMatch(conn, userId);
    }

    @Override
    public void refreshUser(Connection conn, String userId) {
        userCache.clearFront();
        delegate.refreshUser(conn, userId);
    }

    @Override
    public void evictUser(String userId) {
        userCache.clearFront();
        delegate.evictUser(userId);
    }

    /**
     * Organization changes clear both the organization cache and the user cache before the
     * delegate is updated.
     */
    @Override
    public void refreshOrganization(String orgId) {
        organizationCache.clearFront();
        userCache.clearFront();
        delegate.refreshOrganization(orgId);
    }

    @Override
    public void purgeOrganizations(Collection<String> orgIds) {
        organizationCache.clearFront();
        userCache.clearFront();
        delegate.purgeOrganizations(orgIds);
    }

    @Override
    public void purgeAll(String... ids) {
        organizationCache.clearFront();
        userCache.clearFront();
        delegate.purgeAll(ids);
    }

    /**
     * Any catalog eviction clears the front of the whole catalog cache, whatever the id.
     */
    @Override
    public void evictCatalog(String catalogId) {
        catalogCache.clearFront();
        delegate.evictCatalog(catalogId);
    }

    @Override
    public void removeRecord(String id) {
        delegate.removeRecord(id);
    }

    @Override
    public PageLookup findPermission(Connection conn, String id) {
        return delegate.findPermission(conn, id);
    }

    @Override
    public RotationPolicy findById(Connection conn, int id) {
        return delegate.findById(conn, id);
    }

    /**
     * On a miss the loader calls delegate.getItem with the same connection. Whether a null result
     * is stored depends on LayeredCache.getOrLoad.
     */
    @Override
    public Enrollment getItem(Connection conn, String id) {
        return itemCache.getOrLoad(id, key -> loadItem(conn, key));
    }

    /**
     * The delegate is only asked to refresh when at least one id is missing locally. For example,
     * with ids {a,b} and only a cached, the full collection {a,b} is still forwarded, not just b.
     */
    @Override
    public void refreshItems(Connection conn, Collection<String> ids) {
        try {
            if (!itemCache.containsAll(ids)) {
                delegate.refreshItems(conn, ids);
            }
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Cached ids are served locally. The loader gets the keys LayeredCache decides to load and
     * fetches them with delegate.getItemsMap over the given connection.
     */
    @Override
    public Map<String, Enrollment> getItemsMap(Connection conn, Collection<String> ids) {
        return itemCache.getAllOrLoad(ids, keys -> loadItemMap(conn, keys));
    }

    /**
     * Same as getItemsMap, but the missing keys are loaded through the delegate's connection-less
     * variant.
     */
    @Override
    public Map<String, Enrollment> getItemsMapNoConn(Collection<String> ids) {
        return itemCache.getAllOrLoad(ids, delegate::getItemsMapNoConn);
    }

    @Override
    public Article findArticle(Connection conn, String id) {
        return delegate.findArticle(conn, id);
    }

    @Override
    public Article findArticleByKey(String id) {
        return delegate.findArticleByKey(id);
    }

    /**
     * A null key is turned into an ApiException2 before any cache is touched. The catch below
     * rethrows it unchanged.
     */
    @Override
    public EnrollmentPolicy getCatalogItem(Connection conn, String key) {
        try {
            if (key == null) {
                throw new ApiException2();
            }

            return catalogItemCache.getOrLoad(key, itemKey -> loadCatalogItem(conn, itemKey));
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * The local policy entry is invalidated before the delegate removes its own copy.
     */
    @Override
    public void removeCatalogItem(String key) {
        catalogItemCache.invalidate(key);
        delegate.removeCatalogItem(key);
    }

    @Override
    public void removeKey(String id) {
        delegate.removeKey(id);
    }

    @Override
    public CatalogEntry findCatalog(Connection conn, String key) {
        return delegate.findCatalog(conn, key);
    }

    @Override
    public RecipientData findWorkflow(Connection conn, String workflowId) {
        return delegate.findWorkflow(conn, workflowId);
    }

    @Override
    public ValueSource<Integer> getCounts() {
        return delegate.getCounts();
    }

    @Override
    public ValueSource<String> getNames() {
        return delegate.getNames();
    }

    /**
     * Returns this layer's counter wrapper rather than forwarding, so counts read through
     * countView pass through the CounterCache.
     */
    @Override
    public ValueSource<Integer> countView() {
        return countCache;
    }

    /**
     * Recursive lookup of the counter source. If the delegate is a CounterSource, its countCache
     * field is used; otherwise the delegate is cast to CachingDelegate and asked for its
     * countView. The same pattern finds every backing cache below.
     */
    private ValueSource<Integer> getCountCache() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).countCache
                    : ((CachingDelegate) delegate).countView();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    @Override
    public SessionStatus getSession() {
        return delegate.getSession();
    }

    @Override
    public ValueSource<Integer> getTotal() {
        return delegate.getTotal();
    }

    @Override
    public ValueSource<Integer> getLimit() {
        return delegate.getLimit();
    }

    @Override
    public CatalogView getCatalogDao() {
        return delegate.getCatalogDao();
    }

    /**
     * True as soon as the local user cache holds the id; only otherwise is the delegate asked.
     */
    @Override
    public boolean containsUser(String id) {
        try {
            return userCache.containsKey(id) || delegate.containsUser(id);
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * The passed ContextManager goes to the delegate; this layer's own context field is not used
     * here.
     */
    @Override
    public void refreshWith(ContextManager context, Collection<String> ids) {
        userCache.clearFront();
        delegate.refreshWith(context, ids);
    }

    /**
     * A null id returns false without touching either cache; otherwise the local check comes first
     * and the delegate is asked only on a miss.
     */
    @Override
    public boolean containsItem(String id) {
        try {
            return id != null && (itemCache.containsKey(id) || delegate.containsItem(id));
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Only ids not held in itemCache are forwarded. For example, ids [a,b,b] with a cached become
     * remaining {b}, and the result is delegate.containsAll({b}). If every id is cached, or ids is
     * empty, the result is true and the delegate is not called.
     */
    @Override
    public boolean containsAll(Collection<String> ids) {
        try {
            Collection<String> remaining = ids.stream().filter(this::isNotCachedItem).collect(Collectors.toSet());
            return remaining.isEmpty() || delegate.containsAll(remaining);
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Checks catalogCache, not catalogItemCache, before falling back to the delegate's
     * containsCatalogItem.
     */
    @Override
    public boolean containsCatalogItem(String key) {
        try {
            return catalogCache.containsKey(key) || delegate.containsCatalogItem(key);
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public Binding findBinding(Connection conn, String key) {
        return delegate.findBinding(conn, key);
    }

    @Override
    public Summary listAll(Connection conn, boolean showSystemFolders) {
        return delegate.listAll(conn, showSystemFolders);
    }

    /**
     * With check true the local cache is bypassed and the delegate is asked directly with check
     * true. With check false the result is cached under scope.getKey(), and a miss loads through
     * the delegate with check false.
     */
    @Override
    public AttributeDefinition findAttribute(AttributeScope scope, Connection conn, boolean check) {
        return check
                ? delegate.findAttribute(scope, conn, true)
                : attributeCache.getOrLoad(scope.getKey(), key -> loadAttribute(scope, conn, key));
    }

    /**
     * Only the local entry is invalidated; this method makes no delegate call.
     */
    @Override
    public void evictAttribute(AttributeScope scope) {
        attributeCache.invalidate(scope.getKey());
    }

    @Override
    public List<OrganizationUnit> listOrganizations(Connection conn, boolean flag) {
        return delegate.listOrganizations(conn, flag);
    }

    /**
     * The adapter is built over this wrapper, not over the delegate, so its calls go through the
     * caching layer.
     */
    @Override
    public PermissionProvider createView() {
        return new ProgramLoaderAdapter(this);
    }

    @Override
    public ArticleLoader getSettings() {
        return delegate.getSettings();
    }

    @Override
    public ValueStore<User> getUserRegistry() {
        return delegate.getUserRegistry();
    }

    /**
     * Removing a report clears the front of the catalog cache before forwarding.
     */
    @Override
    public void removeReport(String name) {
        catalogCache.clearFront();
        delegate.removeReport(name);
    }

    @Override
    public ValueSource<String> getKeys() {
        return delegate.getKeys();
    }

    @Override
    public MetaSource getMetadata() {
        return delegate.getMetadata();
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void disable(String userId) {
        delegate.disable(userId);
    }

    @Override
    public String getLabel(Connection conn, String name) {
        return delegate.getLabel(conn, name);
    }

    @Override
    public ValueSource<String> getPathKeys() {
        return delegate.getPathKeys();
    }

    @Override
    public void deleteOrder(String orderId) {
        delegate.deleteOrder(orderId);
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public int getRevision() {
        return delegate.getRevision();
    }

    @Override
    public int getSize() {
        return delegate.getSize();
    }

    @Override
    public int countOne(Connection conn, int id) {
        return delegate.countOne(conn, id);
    }

    @Override
    public int countTwo(Connection conn, int id) {
        return delegate.countTwo(conn, id);
    }

    @Override
    public int countThree(Connection conn, int id) {
        return delegate.countThree(conn, id);
    }

    @Override
    public int countFour(Connection conn, int id) {
        return delegate.countFour(conn, id);
    }

    @Override
    public int countFive(Connection conn, int id) {
        return delegate.countFive(conn, id);
    }

    @Override
    public void prefetch(Connection conn) {
        delegate.prefetch(conn);
    }

    @Override
    public void clearSession(Connection conn, String sessionId) {
        delegate.clearSession(conn, sessionId);
    }

    /**
     * On a miss the delegate's own findUserCached is used as the loader. The cast fixes the target
     * type of the method reference.
     */
    @Override
    public User findUserCached(String id) {
        return userCache.getOrLoad(id, (Function<String, User>) delegate::findUserCached);
    }

    /**
     * Lookups by id share userCache with findUserCached, so a user loaded either way serves both.
     */
    @Override
    public User getUser(Connection conn, String userId) {
        return userCache.getOrLoad(userId, g -> loadUser(conn, g));
    }

    /**
     * Only ids missing from userCache are sent to delegate.getUsersByIds, and the cached and
     * loaded entries are returned together in one map.
     */
    @Override
    public Map<String, User> getUsersByIds(Connection conn, Collection<String> ids) {
        return userCache.getAllOrLoad(ids, g -> loadUsersById(conn, g));
    }

    /**
     * Names are used as keys of the same userCache that holds ids, so a name and an id map to
     * separate entries.
     */
    @Override
    public Map<String, User> getUsersByNames(Connection conn, Collection<String> names) {
        return userCache.getAllOrLoad(names, g -> loadUsersByName(conn, g));
    }

    /**
     * The flag is not part of the cache key. A cached organization is returned whatever flag is
     * passed, and the flag only reaches the delegate on a miss.
     */
    @Override
    public Organization3 getOrganization(Connection conn, String orgId, boolean flag) {
        return organizationCache.getOrLoad(orgId, key -> loadOrganization(conn, flag, key));
    }

    @Override
    public Organization3 findOrganizationCached(String orgId) {
        return organizationCache.getOrLoad(orgId, (Function<String, Organization3>) delegate::findOrganizationCached);
    }

    /**
     * As with getOrganization, the flag only affects keys that have to be loaded from the
     * delegate.
     */
    @Override
    public Map<String, Organization3> getOrganizations(Connection conn, Collection<String> orgIds, boolean flag) {
        return organizationCache.getAllOrLoad(orgIds, keys -> loadOrganizationsMap(conn, flag, keys));
    }

    @Override
    public CatalogEntry2 getCatalog(Connection conn, String id) {
        return catalogCache.getOrLoad(id, g -> loadCatalog(conn, g));
    }

    @Override
    public Map<String, CatalogEntry2> getCatalogs(Connection conn, Collection<String> names) {
        return catalogCache.getAllOrLoad(names, g -> loadCatalogMap(conn, g));
    }

    /**
     * The whole front of the catalog cache is cleared before the new list is passed to the
     * delegate.
     */
    @Override
    public void refreshCatalogList(Collection<CatalogEntry2> catalogs) {
        catalogCache.clearFront();
        delegate.refreshCatalogList(catalogs);
    }

    @Override
    public boolean isAllowed(CacheConfig config) {
        return delegate.isAllowed(config);
    }

    @Override
    public Preference findReport(String type) {
        return delegate.findReport(type);
    }

    @Override
    public void storeReport(String type, Preference report) {
        delegate.storeReport(type, report);
    }

    @Override
    public void removeFolder(String name) {
        delegate.removeFolder(name);
    }

    @Override
    public void startSession() {
        delegate.startSession();
    }

    @Override
    public void endSession() {
        delegate.endSession();
    }

    /**
     * Clears the local catalog front first, and then the delegate flushes its own catalogs.
     */
    @Override
    public void flushCatalogs() {
        catalogCache.clearFront();
        delegate.flushCatalogs();
    }

    @Override
    public void commit() {
        delegate.commit();
    }

    @Override
    public void rollback() {
        delegate.rollback();
    }

    /**
     * Every local item entry is invalidated before the delegate clears its own store.
     */
    @Override
    public void clearItems() {
        itemCache.invalidateAll();
        delegate.clearItems();
    }

    @Override
    public void closeAll() {
        delegate.closeAll();
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void removeByKey(String key) {
        delegate.removeByKey(key);
    }

    @Override
    public void removeAll(String... keys) {
        delegate.removeAll(keys);
    }

    @Override
    public void addAll(Iterable<String> keys) {
        delegate.addAll(keys);
    }

    @Override
    public Transcript findTranscript(Connection conn, String name) {
        return delegate.findTranscript(conn, name);
    }

    @Override
    public ImmutableMap<String, Transcript> fetchTranscripts(TranscriptDao dao, Iterable<String> names) {
        return delegate.fetchTranscripts(dao, names);
    }

    @Override
    public void storeTranscripts(List<Transcript> transcripts) {
        delegate.storeTranscripts(transcripts);
    }

    /**
     * Only this user's key is cleared from the front, unlike the eviction methods above, which
     * clear the whole front.
     */
    @Override
    public void putUser(String userId, User user) {
        userCache.clearFront(userId);
        delegate.putUser(userId, user);
    }

    /**
     * A single catalog put clears the whole catalog front rather than just this key.
     */
    @Override
    public void putCatalog(String key, CatalogEntry2 value) {
        catalogCache.clearFront();
        delegate.putCatalog(key, value);
    }

    /**
     * The stale local entry is invalidated before the new value is stored in the delegate. This
     * cache is filled again from the delegate on the next read.
     */
    @Override
    public void putItem(String key, Enrollment value) {
        itemCache.invalidate(key);
        delegate.putItem(key, value);
    }

    /**
     * Only this organization key is invalidated; userCache is left alone, unlike
     * refreshOrganization.
     */
    @Override
    public void putOrganization(String key, Organization3 value) {
        organizationCache.invalidate(key);
        delegate.putOrganization(key, value);
    }

    /**
     * Shares itemCache with getItem, with the delegate's findItem as the loader on a miss.
     */
    @Override
    public Enrollment findItem(String id) {
        return itemCache.getOrLoad(id, (Function<String, Enrollment>) delegate::findItem);
    }

    @Override
    public void clearAll() {
        delegate.clearAll();
    }

    @Override
    public <T> BaseCache<T> createPager(int pageSize, int op, boolean flag, CacheConfig config) {
        return delegate.createPager(pageSize, op, flag, config);
    }

    @Override
    public <T> BaseCache<T> createPagerWithTimeout(int pageSize, int op, boolean flag, CacheConfig config, long timeoutMs) {
        return delegate.createPagerWithTimeout(pageSize, op, flag, config, timeoutMs);
    }

    @Override
    public void addArticle(Article art) {
        delegate.addArticle(art);
    }

    /**
     * The cache key is taken from value.getId(), so it must match the id used by getItem and
     * findItem for invalidation to hit.
     */
    @Override
    public void putItemByKey(Enrollment value) {
        itemCache.invalidate(value.getId());
        delegate.putItemByKey(value);
    }

    @Override
    public MetaInfo getReportConfig(String type, String context) {
        return delegate.getReportConfig(type, context);
    }

    @Override
    public void putReportConfig(String type, String context, MetaInfo config) {
        delegate.putReportConfig(type, context, config);
    }

    @Override
    public ReportOptions getReportOptions(String type, String context) {
        return delegate.getReportOptions(type, context);
    }

    @Override
    public void putReportOptions(String type, String context, ReportOptions options) {
        delegate.putReportOptions(type, context, options);
    }

    /**
     * Returns this wrapper's own ContextManager instead of asking the delegate.
     */
    @Override
    @Deprecated
    public ContextManager getConfig() {
        return context;
    }

    @Override
    public String[] getNamesArray() {
        return delegate.getNamesArray();
    }

    @Override
    public Map<String, Integer> getCounters() {
        return delegate.getCounters();
    }

    @Override
    public <E> void putTyped(String key, TypedKey<E> typedKey, E value) {
        delegate.putTyped(key, typedKey, value);
    }

    @Override
    public <E> void addTyped(TypedKey<E> typedKey) {
        delegate.addTyped(typedKey);
    }

    @Override
    public <T> LayeredCache<T> wrapCache(BaseCache<T> base, int groupId, int host) {
        return delegate.wrapCache(base, groupId, host);
    }

    /**
     * Map-based read-through helper. A present key is returned directly, even if its value is
     * null, after an asynchronous log. A null loaded value is never stored. For example, if the
     * loader returns null for key a, the caller gets null and the next call for a runs the loader
     * again.
     */
    public static <K, V> V getOrLoad(K key, Map<K, V> map, Function<K, V> loader) {
        try {
            if (map.containsKey(key)) {
                // The message is built lazily in a supplier, so describeValue runs only if the
                // executor evaluates it.
                AsyncExecutor.getInstance().log(() -> describeValue(key));
                return map.get(key);
            }
        } catch (ApiException2 e) {
            throw wrapException(e);
        }

        // The loader runs outside both try blocks, so an exception it throws passes through
        // without the wrapException step.
        V value = loader.apply(key);

        try {
            if (value != null) {
                map.put(key, value);
            }

            return value;
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Batch read-through helper. Keys already in map are taken from it, and all the rest are
     * loaded in one loadBatch call, written back to map and merged into the result. For example,
     * keys [a,b,b] with map {a:1,c:3}, and loadBatch({b}) returning {b:2}, give {a:1,b:2}, and map
     * gains b.
     */
    public static <K, V> Map<K, V> loadMissing(Collection<K> keys, Map<K, V> map, Function<Collection<K>, Map<K, V>> loadBatch) {
        // The HashSet removes duplicate keys and gives constant-time membership checks for the
        // filters below.
        Set<K> keySet = new HashSet<>(keys);

        // Every entry of map is scanned, in parallel, and kept only if its key was requested.
        Map<K, V> cachedResult = map.entrySet().parallelStream()
                .filter(entry -> isInKeySet(keySet, entry))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        try {
            if (!cachedResult.isEmpty()) {
                // Logged only when at least one key was a hit; the message lists the hit keys.
                AsyncExecutor.getInstance().log(() -> describeKeys(cachedResult));
            }
        } catch (ApiException2 e) {
            throw wrapException(e);
        }

        // Keys not found in cachedResult, which are exactly the requested keys absent from map.
        Collection<K> missingKeys = keySet.stream()
                .filter(key -> isMissingKey(cachedResult, key))
                .collect(Collectors.toSet());
        // With nothing missing, loadBatch is never called, so an empty or fully cached key set
        // costs no load.
        if (!missingKeys.isEmpty()) {
            Map<K, V> loadMap = loadBatch.apply(missingKeys);

            // Whatever loadBatch returns is merged into both the result and map, including keys
            // that were not asked for.
            cachedResult.putAll(loadMap);
            map.putAll(loadMap);
        }

        return cachedResult;
    }

    /**
     * Raw-typed predicate for the entry filter in loadMissing.
     */
    private static boolean isInKeySet(Set keys, Map.Entry entry) {
        return keys.contains(entry.getKey());
    }

    /**
     * Builds the hit log message as LOG_PREFIX followed by the keys' toString values joined with
     * no separator.
     */
    private static String describeKeys(Map map) {
        return LOG_PREFIX + map.keySet().stream().map(Object::toString).collect(Collectors.joining(""));
    }

    /**
     * Log text for a single hit. It calls toString on the key passed in, so a null key would fail
     * here when the message is evaluated.
     */
    private static String describeValue(Object value) {
        return LOG_PREFIX + value.toString();
    }

    /**
     * Negated containsKey, used in loadMissing to pick out keys that still need loading.
     */
    private static boolean isMissingKey(Map map, Object key) {
        try {
            return !map.containsKey(key);
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Batch loader for catalogCache: it forwards the missing names to the delegate's getCatalogs
     * on the caller's connection.
     */
    private Map loadCatalogMap(Connection conn, Collection names) {
        return delegate.getCatalogs(conn, names);
    }

    /**
     * Finds the user backing cache in the innermost CounterSource. Each nested CachingDelegate
     * repeats this call on its own delegate.
     */
    private BaseCache<User> getUserBacking() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).userCache
                    : ((CachingDelegate) delegate).getUserBacking();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Single-key catalog loader used on a catalogCache miss.
     */
    private CatalogEntry2 loadCatalog(Connection conn, String g) {
        return delegate.getCatalog(conn, g);
    }

    /**
     * Puts the arguments back in the delegate's order: connection, ids, then flag.
     */
    private Map loadOrganizationsMap(Connection conn, boolean flag, Collection orgIds) {
        return delegate.getOrganizations(conn, orgIds, flag);
    }

    /**
     * Item backing lookup; it recurses through the delegate chain like getUserBacking.
     */
    private BaseCache<Enrollment> getItemBacking() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).itemCache
                    : ((CachingDelegate) delegate).getItemBacking();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Puts the key and flag back in the delegate's parameter order for getOrganization.
     */
    private Organization3 loadOrganization(Connection conn, boolean flag, String g) {
        return delegate.getOrganization(conn, g, flag);
    }

    /**
     * Attribute backing lookup; it recurses like the other backing getters.
     */
    private BaseCache<AttributeDefinition> getAttributeBacking() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).attributeCache
                    : ((CachingDelegate) delegate).getAttributeBacking();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Enrollment policy backing lookup, taken from the CounterSource's catalogItemCache field.
     */
    private BaseCache<EnrollmentPolicy> getCatalogItemBacking() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).catalogItemCache
                    : ((CachingDelegate) delegate).getCatalogItemBacking();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Organization backing lookup, taken from the CounterSource's organizationCache field.
     */
    private BaseCache<Organization3> getOrganizationBacking() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).organizationCache
                    : ((CachingDelegate) delegate).getOrganizationBacking();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Catalog backing lookup, taken from the CounterSource's catalogCache field.
     */
    private BaseCache<CatalogEntry2> getCatalogBacking() {
        try {
            return delegate instanceof CounterSource
                    ? ((CounterSource) delegate).catalogCache
                    : ((CachingDelegate) delegate).getCatalogBacking();
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Wrapping is done by the delegate, so the layered caches of this class are built the way the
     * wrapped facade builds them.
     */
    @Override
    public <T> LayeredCache<T> wrapCacheSimple(BaseCache<T> base) {
        return delegate.wrapCacheSimple(base);
    }

    @Override
    public <K> CounterCache<K> wrapCounter(ValueSource<K> source) {
        return delegate.wrapCounter(source);
    }

    @Override
    public Registry getPlugins() {
        return delegate.getPlugins();
    }

    @Override
    public Template findTemplate(Connection conn, String code) {
        return delegate.findTemplate(conn, code);
    }

    @Override
    public void putTemplate(String code, Template template) {
        delegate.putTemplate(code, template);
    }

    @Override
    public TableMetadata findLayout(Connection conn, String id) {
        return delegate.findLayout(conn, id);
    }

    @Override
    public ItemRegistry findSession(Connection conn, String sessionId) {
        return delegate.findSession(conn, sessionId);
    }

    @Override
    public ClassroomRecord findAdapter(EntityKey entityKey, String key) {
        return delegate.findAdapter(entityKey, key);
    }

    @Override
    public void removeAdapter(String key) {
        delegate.removeAdapter(key);
    }

    @Override
    public void putAdapter(String key, ClassroomRecord value) {
        delegate.putAdapter(key, value);
    }

    @Override
    public CourseEnrollment findCourse(String key) {
        return delegate.findCourse(key);
    }

    @Override
    public void putCourse(String key, CourseEnrollment value) {
        delegate.putCourse(key, value);
    }

    @Override
    public Checkout findProfile(String key) {
        return delegate.findProfile(key);
    }

    @Override
    public void putProfile(String key, Checkout value) {
        delegate.putProfile(key, value);
    }

    @Override
    public AssessmentAttempt findSetting(String key) {
        return delegate.findSetting(key);
    }

    @Override
    public void putSetting(String key, AssessmentAttempt value) {
        delegate.putSetting(key, value);
    }

    @Override
    public SessionRecord findSessionInfo(String key) {
        return delegate.findSessionInfo(key);
    }

    @Override
    public void putSessionInfo(String key, SessionRecord value) {
        delegate.putSessionInfo(key, value);
    }

    @Override
    public String getAlias(String key) {
        return delegate.getAlias(key);
    }

    @Override
    public void setKeyValue(String key, String value) {
        delegate.setKeyValue(key, value);
    }

    @Override
    public void setDisplayName(String key, String displayName) {
        delegate.setDisplayName(key, displayName);
    }

    @Override
    public final void storeList(String bindingId, String listName, List<ScoreEntry> entries) {
        delegate.storeList(bindingId, listName, entries);
    }

    @Override
    public final List<ScoreEntry> loadList(String bindingId, String listName) {
        return delegate.loadList(bindingId, listName);
    }

    @Override
    public final void removeList(String bindingId, String listName) {
        delegate.removeList(bindingId, listName);
    }

    @Override
    public Map<String, DaoEntity> getDaoMap(String key) {
        return delegate.getDaoMap(key);
    }

    @Override
    public void putDaoMap(String key, Map<String, DaoEntity> value) {
        delegate.putDaoMap(key, value);
    }

    @Override
    public String resolveName(String key, String value, int hint) {
        return delegate.resolveName(key, value, hint);
    }

    @Override
    public void copyEntry(String from, String extra, String to, int hint) {
        delegate.copyEntry(from, extra, to, hint);
    }

    @Override
    public Set<String> listKeys(String namespace, int type) {
        return delegate.listKeys(namespace, type);
    }

    @Override
    public void removeAllFor(String userId) {
        delegate.removeAllFor(userId);
    }

    @Override
    public Set<String> getPresets(String userId, ColumnPresetType type) {
        return delegate.getPresets(userId, type);
    }

    @Override
    public void setPresets(String userId, ColumnPresetType type) {
        delegate.setPresets(userId, type);
    }

    @Override
    public final void putBindings(String key, List<String> value) {
        delegate.putBindings(key, value);
    }

    @Override
    public final List<String> getBindingsList(String key) {
        return delegate.getBindingsList(key);
    }

    @Override
    public Collection<CatalogItem> getTxList(String key) {
        return delegate.getTxList(key);
    }

    @Override
    public void storeCourseMap(String updateId, String entityKey, String key, String data, Map<String, ? extends CourseItem> map) {
        delegate.storeCourseMap(updateId, entityKey, key, data, map);
    }

    @Override
    public final void storeViewByName(String viewName, SessionState state, String entityKey) {
        delegate.storeViewByName(viewName, state, entityKey);
    }

    @Override
    public final void storeView(String viewName, SessionState state, int hint) {
        delegate.storeView(viewName, state, hint);
    }

    @Override
    public <T extends SessionState> T findView(String entityId, Class<T> viewClass, String viewName, HttpServletRequest httpServletRequest) {
        return delegate.findView(entityId, viewClass, viewName, httpServletRequest);
    }

    @Override
    public Collection<FeatureEntry> findEnrollments(Connection conn, String userId) {
        return delegate.findEnrollments(conn, userId);
    }

    @Override
    public Set<String> findEnrollmentIds(Connection conn, String id) {
        return delegate.findEnrollmentIds(conn, id);
    }

    @Override
    public void putEnrollments(String key, Collection<FeatureEntry> value) {
        delegate.putEnrollments(key, value);
    }

    /**
     * Batch user loader keyed by name, used by getUsersByNames on a miss.
     */
    private Map loadUsersByName(Connection conn, Collection names) {
        return delegate.getUsersByNames(conn, names);
    }

    /**
     * Batch user loader keyed by id, used by getUsersByIds on a miss.
     */
    private Map loadUsersById(Connection conn, Collection ids) {
        return delegate.getUsersByIds(conn, ids);
    }

    /**
     * Single user loader used by getUser on the caller's connection.
     */
    private User loadUser(Connection conn, String userId) {
        return delegate.getUser(conn, userId);
    }

    /**
     * The key argument is ignored. The scope passed to findAttribute already defines the key, and
     * check is forced to false.
     */
    private AttributeDefinition loadAttribute(AttributeScope scope, Connection conn, String key) {
        return delegate.findAttribute(scope, conn, false);
    }

    /**
     * Filter for containsAll: true when the id is absent from the local item cache.
     */
    private boolean isNotCachedItem(String id) {
        try {
            return !itemCache.containsKey(id);
        } catch (ApiException2 e) {
            throw wrapException(e);
        }
    }

    /**
     * Loader used by getCatalogItem; the key has already been checked for null.
     */
    private EnrollmentPolicy loadCatalogItem(Connection conn, String key) {
        return delegate.getCatalogItem(conn, key);
    }

    /**
     * Batch item loader that forwards the missing ids to the delegate's getItemsMap.
     */
    private Map loadItemMap(Connection conn, Collection ids) {
        return delegate.getItemsMap(conn, ids);
    }

    /**
     * Single item loader used by getItem on a miss.
     */
    private Enrollment loadItem(Connection conn, String id) {
        return delegate.getItem(conn, id);
    }

    /**
     * Returns the same exception instance, so every catch block in this class rethrows the
     * original exception.
     */
    private static ApiException2 wrapException(ApiException2 e) {
        return e;
    }

    /**
     * Prefix for the hit messages built by describeKeys and describeValue. It is set once by the
     * static block below.
     */
    private static final String LOG_PREFIX;

    static {
        // The prefix is stored XOR-encoded and decoded once at class load.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // The key cycles with a period of seven character positions.
            switch (index % 7) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 163;
                    break;
                case 4:
                    key = 157;
                    break;
                case 5:
                    key = 231;
                    break;
                default:
                    key = 245;
                    break;
            }
            // Each character is XORed with the constant 233 combined with the key chosen for its
            // position.
            chars[index] = (char) (chars[index] ^ (233 ^ key));
            index++;
        } while (index < chars.length);
        // Interning the decoded string lets equal string instances elsewhere share one copy.
        LOG_PREFIX = new String(chars).intern();
    }
}
