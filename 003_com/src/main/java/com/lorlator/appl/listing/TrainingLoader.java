/*
 * Fills the CourseData groups for a list of course sessions. fetch gathers the ids of sessions
 * whose module is not a folder, loads their course assignments in one call, and stores each
 * session's share as its sessions. fetchFor reads display options from the context settings,
 * collects the distinct course keys, and stores the catalog item found for each session's key.
 * Both passes stop after the first session when the shared column titles are set.
 */
package com.lorlator.appl.listing;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.config.app.AppSettings;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TrainingLoader extends CatalogLoader<CourseSession>
{
   public TrainingLoader( Connection conn, List<CourseSession> list )
   {
      super( conn, list );
   }

   @Override
   protected void fetch()
   {
      final String[] titles = CatalogRow.getColumnTitles();
      List<String> entries = Lists.newArrayList();
      for ( final CourseSession item : items )
      {
         // Sessions with a folder module are left out of the id lookup; the loop below still gives
         // them an entry, which is empty because their id was never requested.
         if ( item != null && !item.getModule().isFolder() )
         {
            entries.add( item.getId() );
         }
         // a non-null title array limits the pass to the first item
         if ( titles != null ) break;
      }
      // A single query for all collected ids, with results grouped by session id.
      Multimap<String, Course> assignments = new AssignmentLoader( connection ).findByIds( entries );
      for ( final CourseSession item : items )
      {
         groups.get( item.getId() ).setSessions( assignments.get( item.getId() ) );
         if ( titles != null ) break;
      }
   }

   @Override
   protected void fetchFor( ContextManager ctx )
   {
      AppSettings cfg = ctx.getSettings();
      final String[] titles = CatalogRow.getColumnTitles();
      boolean forTeacher = cfg.getDisplayOptions().isEditorial();
      boolean forStudent = cfg.getDisplayOptions().isStatusHidden();
      boolean forAgent = cfg.getDisplayOptions().isTagsHidden();
      CatalogDao courses = new CatalogDao( connection );
      // Nothing is loaded when all three display options are on; any one of them being off is
      // enough to continue.
      if ( forStudent && forAgent && forTeacher ) return;

      // Collect the distinct course keys.
      Set<String> useSet = Sets.newHashSet();
      for ( final CourseSession item : items )
      {
         // Blank keys are skipped and the set drops repeats, so two sessions sharing key K cause
         // only one lookup.
         if ( !StringUtils.isBlank( item.getCourseKey() ) )
         {
            useSet.add( item.getCourseKey() );
         }
         if ( titles != null ) break;
      }
      // With no keys, the course of every group stays null.
      if ( useSet.isEmpty() ) return;

      // Look up the catalog values for those keys.
      Map<String, CatalogItem> catalog = courses.loadItems( Lists.newArrayList( useSet ) );
      for ( final CourseSession item : items )
      {
         // Sessions whose key was blank or not found get null from the map, so their course is set
         // to null.
         groups.get( item.getId() ).setCourse( catalog.get( item.getCourseKey() ) );
         if ( titles != null ) break;
      }
   }
}
