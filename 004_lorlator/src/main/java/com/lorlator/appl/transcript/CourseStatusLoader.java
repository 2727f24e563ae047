/*
 * Looks up, for each requested course id, whether the course is passed and its regrade parameters.
 * It loads each course through the user context when that context reports the ids as cached, and
 * otherwise runs one ApplicationDao batch query.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.Course;
import com.lorlator.appl.policy.RegradeParams;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CourseStatusLoader {
   public static Map<String, Pair<Boolean, RegradeParams>> loadStatusesByIds(Connection conn, List<String> ids, ContextManager ctx) {
      if (ctx.getUserContext().isCached(ids)) {
         return loadStatusesByName(conn, ids, ctx);
      }

      return (new ApplicationDao(conn)).loadStatuses(ids);
   }

   private static Map<String, Pair<Boolean, RegradeParams>> loadStatusesByName(Connection conn, List<String> ids, ContextManager ctx) {
      // Keys are case-insensitive and come from the loaded course rather than the request, so on
      // this path loadStatus still finds an id that differs only in case.
      Map result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      Iterator iterator = ids.iterator();

      while (iterator.hasNext()) {
         String courseId = (String)iterator.next();
         Course course = ctx.getUserContext().load(conn, courseId);
         result.put(course.getCourseId(), Pair.of(course.isPassed(), course.getPolicy().getRegradeParams()));
      }

      return result;
   }

   public static Pair<Boolean, RegradeParams> loadStatus(Connection conn, String courseId, ContextManager ctx) {
      return loadStatusesByIds(conn, Collections.singletonList(courseId), ctx).get(courseId);
   }
}
