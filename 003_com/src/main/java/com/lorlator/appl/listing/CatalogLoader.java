/*
 * Base for loaders that fill a map of CourseData, one per item id, from a database connection. The
 * constructor creates an empty CourseData for each id. loadAll, loadFor and loadByKey then run a
 * fetch step and return this, so calls can be chained, and subclasses write into the same groups
 * map. Because loadMatches and the subclass fetches look entries up by id, they rely on the
 * entries the constructor made.
 */
package com.lorlator.appl.listing;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.transcript.tag.TranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.TranscriptDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public abstract class CatalogLoader<T extends CourseItem>
{
   public CatalogLoader( Connection conn, List<T> list )
   {
      items = list;
      final String[] titles = CatalogRow.getColumnTitles();
      connection = conn;
      for ( final CourseItem item : list )
      {
         // A duplicate id replaces the earlier entry with a new, empty CourseData.
         groups.put( item.getId(), new CourseData() );
         // a non-null title array limits the pass to the first item
         if ( titles != null ) break;
      }
   }

   public CatalogLoader<T> loadAll()
   {
      fetch();
      return this;
   }

   public CatalogLoader<T> loadFor( ContextManager ctx )
   {
      fetchFor( ctx );
      return this;
   }

   public CatalogLoader<T> loadByKey( String key )
   {
      loadMatches( key );
      return this;
   }

   public Map<String, CourseData> getGroups()
   {
      return groups;
   }

   protected abstract void fetch();

   protected abstract void fetchFor( ContextManager ctx );

   protected void loadMatches( String key )
   {
      final TranscriptDao dao = new TranscriptDao( connection );
      final String[] titles = CatalogRow.getColumnTitles();
      // Tags come back grouped by item id.
      Multimap<String, TranscriptEntry> map = dao.loadTags( key );
      for ( final CourseItem item : items )
      {
         // An id with no tags gets an empty collection from the Multimap rather than null.
         groups.get( item.getId() ).setEnrollments( map.get( item.getId() ) );
         if ( titles != null ) break;
      }
   }

   protected final List<T> items;
   protected final Connection connection;
   protected final Map<String, CourseData> groups = Maps.newHashMap();
}
