/*
 * Serves catalog reads from a CatalogCache and sends writes to the superclass, clearing the cache
 * after each write. List reads take every value stored under cacheKey and filter it with a
 * predicate object built from this DAO and the argument. listItems and listItemsMatching then
 * convert each kept OrderDetail to an Order through ToItemFunction. store, insert and remove call
 * super before invalidating, so a write that throws leaves the cache as it was.
 */
package com.lorlator.dao.appl.catalog.cache;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.core.AssessmentContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class CatalogCacheDao extends CatalogDao {
  /**
   * Consulted by every read; set once in the constructor.
   */
  private CatalogCache cache;

  public CatalogCacheDao(CatalogCache catalogCache, Connection connection) {
    super(connection);
    this.cache = catalogCache;
  }

  @Override
  public Order findItem(String catalogId) {
    // Answered from the cache alone, without calling super.
    return cache.lookup(cacheKey, catalogId);
  }

  @Override
  public OrderDetail findEntry(String catalogId) {
    return cache.lookup(cacheKey, catalogId);
  }

  @Override
  public List<Order> listItems(String category) {
    // Keeps the cached entries accepted by ExactPredicate, then converts each one to an Order; an
    // empty cache or no match gives an empty list.
    return FluentIterable.from(cache.values(cacheKey))
        .filter(exactPredicate(category))
        .transform(toItemFunction())
        .toList();
  }

  @Override
  public List<OrderDetail> listEntries(String category) {
    // Uses the same filter as listItems but returns the OrderDetail values without converting
    // them.
    return FluentIterable.from(cache.values(cacheKey))
        .filter(exactPredicate(category))
        .toList();
  }

  @Override
  public List<Order> listItemsMatching(String category) {
    // Like listItems, but filtered by ContainsPredicate.
    return FluentIterable.from(cache.values(cacheKey))
        .filter(containsPredicate(category))
        .transform(toItemFunction())
        .toList();
  }

  @Override
  public void store(Order order, AssessmentContext assessmentContext) {
    super.store(order, assessmentContext);
    cache.invalidate();
  }

  @Override
  public int insert(String userName, ESignatureContext eSigService) {
    // The result of super.insert is held so it can be returned after the cache is cleared.
    int out = super.insert(userName, eSigService);
    cache.invalidate();
    return out;
  }

  @Override
  public void remove(String catalogId) {
    super.remove(catalogId);
    cache.invalidate();
  }

  @Override
  public List<String> listNames(String catalogId) {
    List<String> names = super.listNames(catalogId);
    // Only a non-empty result clears the cache.
    if (!names.isEmpty()) {
      cache.invalidate();
    }
    return names;
  }
  
  @Override
  public List<OrderDetail> listEntriesWith(String catalogId) {
    // catalogId becomes the predicate's category argument.
    return FluentIterable.from(cache.values(cacheKey))
        .filter(suffixPredicate(catalogId))
        .toList();
  }

  @Override
  public int count() {
    return cache.count(cacheKey);
  }

  @Override
  public List<String> getKeys() {
    // Copies the keys into a new list.
    return Lists.newArrayList(cache.asMap(cacheKey).keySet());
  }

  @Override
  public ListMultimap<String, OrderDetail> groupByCategory() {
    final ViewContext[] pageContexts = CacheUtils.pageContexts();

    // For example, two entries with category "A" produce one key holding a two-value list.
    ListMultimap<String, OrderDetail> out = ArrayListMultimap.create();
    for (Map.Entry<String, OrderDetail> entry : cache.asMap(cacheKey).entrySet()) {
      OrderDetail value = entry.getValue();
      out.put(value.getCategory(), value);
      // When CacheUtils.pageContexts() returns null, the loop still goes on to the next entry, so
      // every value is grouped; with an empty map it stays empty.
      if (pageContexts == null) {
        continue;
      }
    }
    return out;
  }

  @Override
  public Map<String, OrderDetail> getMap() {
    // Returns the cache's map directly, without making a copy here.
    return cache.asMap(cacheKey);
  }

  /**
   * Each helper builds a new object on every call and passes it this DAO together with the
   * argument.
   */
  private Predicate<OrderDetail> suffixPredicate(String category) {
    return new SuffixPredicate(this, category);
  }

  private Predicate<OrderDetail> exactPredicate(String category) {
    return new ExactPredicate(this, category);
  }

  private Predicate<OrderDetail> containsPredicate(String category) {
    return new ContainsPredicate(this, category);
  }

  private Function<OrderDetail, Order> toItemFunction() {
    return new ToItemFunction(this);
  }
}
