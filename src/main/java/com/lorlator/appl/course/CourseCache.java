package com.lorlator.appl.course;

import com.lorlator.appl.CachedObject;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.LocalizedItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owner of the course name ordering (NameOrdering): the user's course items not completed yet, each a
 * transcript entry with the content (language bundle) of the course it is taken in, and the courses the
 * user's session has read (kept until refreshed).
 */
public class CourseCache
{
   private final String userId;
   private final Map<String, CachedObject> courses = new ConcurrentHashMap<String, CachedObject>();

   public CourseCache(String userId)
   {
      this.userId = userId;
   }

   /** The user's item of the transcript id, while not completed; null where there is none. */
   public CourseItem findItem(Connection connection, String transcriptId)
   {
      CourseItem item = null;
      String language = null;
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
         LearningObjectContent content = LocalizedItem.findByDescription(new LearningObjectContentDao(connection).findByObjectId(item.courseId), language);
         CourseItem.setKey(item, transcriptId);
         CourseItem.setContent(item, content != null ? content : new LearningObjectContent(item.courseId, language, language, false, null, null));
      }
      return item;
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
