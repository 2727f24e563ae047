/*
 * Serves catalog reads from a CatalogStore cache and sends writes to the superclass. Reads pass
 * the inherited connection to the store, and the list methods stream the store's batches through a
 * predicate, converting them to Submission where needed. Each write runs the superclass operation
 * first and then invalidates the store, so later reads reload data that includes the change.
 */
package com.lorlator.dao.appl.catalog.cache;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.catalog.submission.Submission;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.core.RequestContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class CachedCatalogDao
  extends BaseCatalogDao
{
  /**
   * Cache that the read overrides consult and that the writes clear.
   */
  private CatalogStore store;
  
  public CachedCatalogDao(CatalogStore storeParam, Connection conn)
  {
    super(conn);
    this.store = storeParam;
  }
  
  @Override
  public Submission findEntry(String name)
  {
    // Both single lookups make the same store call, so findEntry and findRecord return the same
    // object for a name.
    return this.store.loadBatch(this.connection, name);
  }
  
  @Override
  public Batch findRecord(String name)
  {
    return this.store.loadBatch(this.connection, name);
  }
  
  @Override
  public List<Submission> listEntries(String name)
  {
    // Same pipeline as listRecords plus a Batch-to-Submission conversion; toList yields an
    // immutable snapshot.
    return 
    
      FluentIterable.from(this.store.listBatches(this.connection))
        .filter(exactFilter(name))
        .transform(entryTransform())
        .toList();
  }
  
  @Override
  public List<Batch> listRecords(String name)
  {
    return 
    
      FluentIterable.from(this.store.listBatches(this.connection))
        .filter(exactFilter(name))
        .toList();
  }
  
  @Override
  public List<Submission> listEntriesMatching(String name)
  {
    // Differs from listEntries only in the predicate built from the argument.
    return 
    
      FluentIterable.from(this.store.listBatches(this.connection))
        .filter(prefixFilter(name))
        .transform(entryTransform())
        .toList();
  }
  
  @Override
  public void saveEntry(Submission submission, RequestContext requestContext)
  {
    // Invalidating after the write means the next read reloads data containing this submission.
    super.saveEntry(submission, requestContext);
    this.store.invalidate();
  }
  
  @Override
  public int insertRecord(String name, ESignature signature)
  {
    // Keep the superclass id so it can be returned after the cache is cleared.
    int resId = super.insertRecord(name, signature);
    this.store.invalidate();
    return resId;
  }
  
  @Override
  public void removeEntry(String name)
  {
    super.removeEntry(name);
    this.store.invalidate();
  }
  
  @Override
  public List<String> takeNames(String name)
  {
    List<String> result = super.takeNames(name);
    // An empty result means nothing was taken, so the cache is left intact and no reload follows.
    if (!result.isEmpty()) {
      this.store.invalidate();
    }
    return result;
  }
  
  @Override
  public List<Batch> listRecordsNamed(String extensions)
  {
    return 
    
      FluentIterable.from(this.store.listBatches(this.connection))
        .filter(nameFilter(extensions))
        .toList();
  }
  
  @Override
  public List<String> listKeys()
  {
    // Copies the key set into a new list, detached from the store's map.
    return Lists.newArrayList(this.store.loadAll(this.connection).keySet());
  }
  
  @Override
  public int size()
  {
    return 
      this.store.count(this.connection);
  }
  
  @Override
  public ListMultimap<String, Batch> indexByName()
  {
    // A multimap keeps every batch under its name, so two batches sharing a name both appear.
    ListMultimap<String, Batch> nameIndex = ArrayListMultimap.create();
    String[] flags = CatalogFlags.flags();
    for (Map.Entry<String, Batch> entry : this.store.loadAll(this.connection).entrySet()) {
      Batch rec = entry.getValue();
      nameIndex.put(rec.getName(), rec);
    }
    return nameIndex;
  }
  
  @Override
  public Map<String, Batch> asMap()
  {
    // Hands back the store's map without copying it here.
    return this.store.loadAll(this.connection);
  }
  
  private Predicate<Batch> nameFilter(String matchName)
  {
    return new NameMatchPredicate(this, matchName);
  }
  
  private Predicate<Batch> exactFilter(String exactName)
  {
    return new ExactMatchPredicate(this, exactName);
  }
  
  private Predicate<Batch> prefixFilter(String prefix)
  {
    return new PrefixMatchPredicate(this, prefix);
  }
  
  private Function<Batch, Submission> entryTransform()
  {
    return new RecordToEntryFunction(this);
  }
}
