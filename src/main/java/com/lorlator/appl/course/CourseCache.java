package com.lorlator.appl.course;

import com.lorlator.appl.CachedObject;
import com.lorlator.appl.SessionTypes;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owner of the course name ordering (NameOrdering): the user's course items not completed yet, each a
 * transcript entry with the content (language bundle) of the course it is taken in, and the courses the
 * user's session has read (kept until refreshed).
 */
public class CourseCache
{
   private final String userId;
   /**
    * Concurrent map: it holds no null values, so get stores only courses it found.
    */
   private final Map<String, CachedObject> courses = new ConcurrentHashMap<String, CachedObject>();
   /**
    * Fixed when the cache is made. A new cache is needed for links to change.
    */
   private final long loadTime = System.currentTimeMillis();

   public CourseCache(String userId)
   {
      this.userId = userId;
   }

   /** The user's item of the transcript id, while not completed; null where there is none. */
   public CourseItem findItem(Connection connection, String transcriptId)
   {
      CourseItem item = null;
      String language = null;
      // Completed entries are excluded, so their transcript ids give null.
      try (PreparedStatement ps = connection.prepareStatement("SELECT t.course_id, c.code, c.title, c.language_id FROM transcripts t"
            + " JOIN courses c ON c.course_id = t.course_id WHERE t.user_id = ? AND t.transcript_id = ? AND t.completion_date IS NULL"))
      {
         ps.setString(1, userId);
         ps.setString(2, transcriptId);
         try (ResultSet rs = ps.executeQuery())
         {
            if (rs.next())
            {
               item = new CourseItem();
               item.courseId = rs.getString(1);
               item.code = rs.getString(2);
               item.name = rs.getString(3);
               language = rs.getString(4);
            }
         }
      }
      catch (SQLException e)
      {
         throw new IllegalStateException(e);
      }
      if (item != null)
      {
         // Where no content matches the course's language, a plain content is built for it, so a
         // found item always has content.
         LearningObjectContent content = LocalizedItem.findByDescription(new LearningObjectContentDao(connection).findByObjectId(item.courseId), language);
         // The item's key is the transcript id it was found by.
         CourseItem.setKey(item, transcriptId);
         CourseItem.setContent(item, content != null ? content : new LearningObjectContent(item.courseId, language, language, false, null, null));
      }
      return item;
   }

   /** When the cache was made (milliseconds since the epoch): links to the user's list carry it so that they change with it. */
   public long getLoadTime()
   {
      return loadTime;
   }

   /**
    * The user's items not completed yet, each with the content of its course: in the user's order of the list where
    * ordered, else by title. Items of sessions that have started are left out where asked; a course's further sessions
    * are left out unless all sessions are to be shown.
    */
   public List<CourseItem> getCourses(MessageBundle bundle, boolean ordered, Connection connection, boolean hideStarted,
         boolean showAllSessions)
   {
      List<CourseItem> items = new ArrayList<CourseItem>();
      Set<String> seenCourses = new HashSet<String>();
      // Insertion order keeps the items' order. Content is read after the result set is closed, so
      // no second query runs while it is open.
      Map<CourseItem, String> languages = new LinkedHashMap<CourseItem, String>();
      Timestamp now = new Timestamp(System.currentTimeMillis());
      try (PreparedStatement ps = connection.prepareStatement("SELECT t.transcript_id, t.course_id, c.code, c.title, c.language_id,"
            + " t.start_date, t.session_id, t.assignment_id, t.required, t.delivery_mode, c.time_zone FROM transcripts t"
            + " JOIN courses c ON c.course_id = t.course_id WHERE t.user_id = ? AND t.completion_date IS NULL"
            + (ordered ? " ORDER BY t.display_order, c.title" : " ORDER BY c.title")))
      {
         ps.setString(1, userId);
         try (ResultSet rs = ps.executeQuery())
         {
            while (rs.next())
            {
               Timestamp start = rs.getTimestamp(6);
               // Only session entries with a start in the past are hidden; entries without a
               // session or a start stay.
               if (hideStarted && rs.getString(7) != null && start != null && start.before(now))
                  continue;
               String courseId = rs.getString(2);
               // The first row of a course wins, in query order. A started session left out above
               // does not count, so the course's next session can still be shown.
               if (!showAllSessions && !seenCourses.add(courseId))
                  continue;
               CourseItem item = new CourseItem();
               item.courseId = courseId;
               item.code = rs.getString(3);
               item.name = rs.getString(4);
               // The name and the display name both start as the title.
               item.displayName = rs.getString(4);
               item.enrollmentId = rs.getString(1);
               item.startDate = start;
               item.assignmentId = rs.getString(8);
               item.required = rs.getBoolean(9);
               // A mode name not in SessionTypes.Mode makes valueOf throw
               // IllegalArgumentException.
               item.deliveryMode = rs.getString(10) == null ? null : SessionTypes.Mode.valueOf(rs.getString(10));
               item.timeZoneId = rs.getString(11);
               CourseItem.setKey(item, rs.getString(1));
               languages.put(item, rs.getString(5));
               items.add(item);
            }
         }
      }
      catch (SQLException e)
      {
         throw new IllegalStateException(e);
      }
      for (Map.Entry<CourseItem, String> entry : languages.entrySet())
      {
         CourseItem item = entry.getKey();
         String language = entry.getValue();
         LearningObjectContent content = LocalizedItem.findByDescription(new LearningObjectContentDao(connection).findByObjectId(item.courseId), language);
         CourseItem.setContent(item, content != null ? content : new LearningObjectContent(item.courseId, language, language, false, null, null));
      }
      return items;
   }

   /** Whether the session keeps the course of the id. */
   public boolean contains(String courseId)
   {
      return courses.containsKey(courseId);
   }

   /** The course of the id as the session keeps it, read and kept on first use; null where there is none. */
   public CachedObject get(Connection connection, String courseId)
   {
      CachedObject course = courses.get(courseId);
      if (course == null)
      {
         course = CachedObject.load(connection, courseId);
         // A course not found is not kept, so it is read again on each call.
         if (course != null)
            courses.put(courseId, course);
      }
      return course;
   }

   /** Drops the kept course whose bundle of the given id changed, so that it is read afresh on next use. */
   public void refresh(String courseId, String bundleId)
   {
      courses.remove(courseId);
   }
}
