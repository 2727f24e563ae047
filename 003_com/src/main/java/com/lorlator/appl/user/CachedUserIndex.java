/*
 * Wraps another UserRepository and puts local maps in front of its lookups: the inherited overlay
 * for logins, metaIdGroups for aliases and nameGroups for groups. Each lookup passes its key, the
 * matching map and a private fetch method to CachingDelegate, and the fetch method forwards to the
 * delegate. indexUsers and saveUsers first evict the affected alias and group keys here and then
 * hand the same arguments to the delegate. Writers are synchronized; readers are not.
 */
package com.lorlator.appl.user;

import com.google.common.collect.Multimap;
import com.lorlator.appl.cache.CachingDelegate;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.DelegatingCache;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public
class CachedUserIndex
  extends    DelegatingCache<UserAccount>
  implements UserRepository
{

  public
  CachedUserIndex(final UserRepository delegate)
  {
      // The superclass stores the delegate, and every fetch below casts it back to UserRepository,
      // so only a repository is accepted here.
      super( delegate );
      return;
  }

  /*
   * unsynchronized external fetch methods
   */

  @Override
  public
  Map<String, UserAccount> findUsersByLogins(final Collection<String> loginNames)
  {
      // Batch login lookup combines the inherited overlay with the delegate's findUsersByLogins.
      return CachingDelegate.getAll( loginNames,
                                     this.overlay,
                                     this::fetchByRefCodes );
  }

  @Override
  public
  UserAccount findUser(final String loginName)
  {
      return CachingDelegate.get( loginName,
                                  this.overlay,
                                  this::fetchByRefCode );
  }

  @Override
  public
  Map<String, Collection<UserAccount>> findUserGroups(final Collection<String> metaIdValues)
  {
      return CachingDelegate.getAll( metaIdValues,
                                     this.metaIdGroups,
                                     this::fetchByMetaIds );
  }

  @Override
  public
  Collection<UserAccount> findUsersByAlias(final String metaIdKey)
  {
      return CachingDelegate.get( metaIdKey,
                                  this.metaIdGroups,
                                  this::fetchByMetaId );
  }

  @Override
  public
  Collection<UserAccount> findUsersByGroup(final String metaIdKey)
  {
      // Group lookups pair nameGroups with the delegate's findUsersByGroup.
      return CachingDelegate.get( metaIdKey,
                                  this.nameGroups,
                                  this::fetchByName );
  }

  /*
   * synchronized modifiers 
   */

  @Override
  public
  synchronized void indexUsers( final Map<String, UserAccount> byRefCode,
				final Map<String, UserAccount> byEmail,
				final Multimap<String, UserAccount> byAlias,
				final Multimap<String, UserAccount> byGroup )
  {
      // Only alias and group keys are evicted here; login entries in the overlay are left as they
      // are before the call is forwarded.
      byAlias.keySet().stream().forEach( this::removeByMetaId );
      byGroup.keySet().stream().forEach( this::removeByName );

      ((UserRepository)this.delegate).indexUsers(byRefCode, byEmail, byAlias, byGroup);
      return;
  }

  @Override
  public
  synchronized void saveUsers(final Collection<UserAccount> users)
  {
      // If any of these records are in the overlay, then we should delete them

      if( users != null && !users.isEmpty() ) {

        // removeEntry drops the account's group key and alias key. A null or empty collection
        // skips eviction but is still forwarded to the delegate.
        users.stream().forEach( this::removeEntry );
      }

      ((UserRepository)this.delegate).saveUsers(users);
      return;
  }

  // outer Cache contract methods

  @Override
  public
  void load(final Connection                    conn,
            final Map<Class<?>, Cache<?, ?>> caches)
  {
      // Map.put replaces any earlier entry under UserDirectory, and the connection is not used.
      caches.put( UserDirectory.class, this );
      return;
  }

  // private implementation

  private
  void removeEntry(final UserAccount user)
  {
      this.nameGroups .remove( user.getGroup() );
      this.metaIdGroups.remove( user.getAlias() );

      return;
  }

  private
  void removeByName(final String group)
  {
      this.nameGroups.remove( group );

      return;
  }

  private
  void removeByMetaId(final String metaId)
  {
      this.metaIdGroups.remove( metaId );
      return;
  }

  /**
   * Each fetch method forwards one lookup to the delegate unchanged.
   */
  private
  Collection fetchByName(final String forName)
  {
        return ((UserRepository)this.delegate).findUsersByGroup( forName);
  }

  private
  Collection fetchByMetaId(final String forMetaId)
  {
       return ((UserRepository)this.delegate).findUsersByAlias( forMetaId );
  }

  private
  Map fetchByMetaIds(final Collection forMetaIds)
  {
       return ((UserRepository)this.delegate).findUserGroups( forMetaIds );
  }

  private
  UserAccount fetchByRefCode(final String loginName)
  {
      return ((UserRepository)this.delegate).findUser( loginName );
  }

  private
  Map fetchByRefCodes(final Collection loginNames)
  {
      return ((UserRepository)this.delegate).findUsersByLogins( loginNames );
  }

  /**
   * Cleared per key by removeByMetaId and removeEntry and never cleared as a whole.
   */
  private
  Map<String, Collection<UserAccount>> metaIdGroups=
    new HashMap<>();
  
  private
  Map<String, Collection<UserAccount>> nameGroups=
    new HashMap<>();
}
