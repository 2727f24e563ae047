/*
 * Keeps user accounts in four caches made by a CacheFactory: the inherited store, a cache keyed by
 * reference code (filled from the email map), and two caches that map a key to a collection of
 * accounts. indexUsers evicts each incoming key and then puts the new entries, so a reindex
 * replaces entries key by key instead of clearing everything. Lookups read the caches without
 * taking the instance lock, while appendTo, indexUsers, remove and saveUsers are synchronized.
 * saveUsers only evicts, by each account's login, group, email and alias, and load only registers
 * the instance under UserDirectory.
 */
package com.lorlator.appl.user;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Multimap;
import com.lorlator.appl.cache.BaseCache;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.StoreCache;

import java.sql.Connection;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public
class AssignmentUserCache
  extends    StoreCache<UserAccount>
  implements UserRepository
{

  @Override
  public
  synchronized void appendTo(final StringBuilder     sb,
                             final Locale            locale,
                             final boolean           appendNull,
                             final boolean           withKeys,
                             final Map<String,Integer> keyDisplaySize)
  {
      // Always passes false for appendNull, whatever the caller asked for.
      super.appendTo( sb, locale, false, withKeys, keyDisplaySize );
  }

  public
  AssignmentUserCache(final ContextManager appContext,
		              final CacheFactory cacheFactory,
                  final int                 keyField,
                  final int                 keySize,
                  final boolean             caseInsensitive)
  {
      // The primary store uses the ASSIGNMENT_IDENTIFIER config. The three secondary caches below
      // reuse the same key field, key size and case rule and differ only in config.
      super( appContext, cacheFactory, keyField, keySize, caseInsensitive, CacheConfig.ASSIGNMENT_IDENTIFIER );
      
      // The secondary caches exist only once this constructor has run, and every lookup and writer
      // below depends on them.
      byRefCode     = cacheFactory.create( keyField, keySize, caseInsensitive, CacheConfig.ASSIGNMENT_REF_CODE );
      byMetaId      = cacheFactory.create( keyField, keySize, caseInsensitive, CacheConfig.USER_META_ID );
      byName        = cacheFactory.create( keyField, keySize, caseInsensitive, CacheConfig.USER_NAME );
      return;
  }

  @Override
  public
  void load(final Connection connection, final Map<Class<?>, Cache<?,?>> registry)
  {
      // No database read happens here; the connection is ignored and the instance is only
      // registered under the UserDirectory key.
      super.register( registry, UserDirectory.class );
      return;
  }

  @Override
  public
  synchronized void indexUsers( final Map<String, UserAccount> byRef,
                                final Map<String, UserAccount> byEmail,
                                final Multimap<String, UserAccount> byMetaId,
                                final Multimap<String, UserAccount> byName )
  {
      // Eviction comes before the puts, and keys missing from the new maps are kept; e.g. if the
      // cache holds a and b and byRef holds b and c, then a keeps its old value, b is replaced and
      // c is added.
      super.removeAll( byRef.keySet() );
      this.byRefCode.removeAll( byEmail.keySet() );
      this.byMetaId .removeAll( byMetaId.keySet() );
      this.byName   .removeAll( byName  .keySet() );

      putAll( byRef );
      this.byRefCode.putAll( byEmail );
      // asMap turns each multimap into a map of key to collection, which is the value type of the
      // two collection caches.
      this.byMetaId .putAll( byMetaId.asMap() );
      this.byName   .putAll( byName  .asMap() );
      return;
  }

  // externals 
  // - i.e. mutex == false
  //
  @Override
  public
  Map<String, UserAccount> findUsersByLogins( Collection<String> loginNames )
  {
      return this.getAll( loginNames );
  }

  @Override
  public
  UserAccount findUser( String loginName )
  {
      return this.get( loginName );
  }

  @Override
  public
  Map<String, Collection<UserAccount>> findUserGroups( Collection<String> metaIdValues )
  {
      return this.byMetaId.getAll( metaIdValues );
  }

  @Override
  public
  Collection<UserAccount> findUsersByAlias( String metaIdKey )
  {
      return this.byMetaId.get( metaIdKey );
  }

  @Override
  public
  Collection<UserAccount> findUsersByGroup( String metaIdKey )
  {
      // Group lookups read byName, which indexUsers fills from its byName multimap.
      return this.byName.get( metaIdKey );
  }

  //-----------------------------------------------------------------------/
  // public interface: modifiers
  //

  @Override
  public
  synchronized void remove(String name)
  {
     // Removal by a single name always throws; entries leave the caches only through indexUsers or
     // saveUsers.
     throw new UnsupportedOperationException();
  }

  @Override
  public
  synchronized void saveUsers( Collection<UserAccount> users )
  {
      // A null or empty collection returns before any cache is touched.
      if( users == null ) { return; }
      if( users.isEmpty() ) { return; }

      // Each transform projects the accounts onto one key, and toSet drops repeats, so two users
      // in the same group cause one removal of that group key.
      super.removeAll( FluentIterable.from( users ).transform( UserAccount.loginOf   ).toSet() );
      this.byName.removeAll( FluentIterable.from( users ).transform( UserAccount.groupOf   ).toSet() );
      this.byRefCode.removeAll( FluentIterable.from( users ).transform( UserAccount.emailOf   ).toSet() );
      this.byMetaId.removeAll( FluentIterable.from( users ).transform( UserAccount.aliasOf ).toSet() );

      return;
  }

  @Override
  public
  void flush()
  {
      // Does nothing, since writes go straight into the caches.
      return;
  }

  //-----------------------------------------------------------------------//
  // private implementation
  //

  private BaseCache<UserAccount> byRefCode;

  /**
   * Values are collections because several accounts can share one alias or one name.
   */
  private BaseCache<Collection<UserAccount>> byMetaId;
  private BaseCache<Collection<UserAccount>> byName;
}
