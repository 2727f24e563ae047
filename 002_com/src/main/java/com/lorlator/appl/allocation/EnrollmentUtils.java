/*
 * Counts active registrations per filter key from the index and checks whether a context's access
 * rule lets a connection through. countRegistrations builds one index query over the caller's keys
 * and walks the returned rows. For each row it calls isActiveForStatus, which decides whether that
 * row counts for the key's status group. Counts are added into the caller's MutableInt map, so the
 * caller owns and seeds that map.
 */
package com.lorlator.appl.allocation;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.fields.IndexOption;
import com.lorlator.core.index.fields.IndexQuery;
import com.lorlator.core.index.fields.IndexReader2;
import com.lorlator.core.index.fields.IndexRow;

import java.sql.Connection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;

public class EnrollmentUtils {
   /**
    * Returns false when the context has no access rule or when the rule blocks this connection,
    * and true in every other case.
    */
   public static boolean isPermitted(ContextManager context, Connection connection) {
      if (context.getAccessRule() == null) {
         return false;
      }

      if (context.getAccessRule().isBlocked(connection)) {
         return false;
      }
      return true;
   }

   @SuppressWarnings("rawtypes")
   public static void countRegistrations(ContextManager cm, Map<String, StatusGroup> statusesByFilterKey, Map<String, MutableInt> registrationCounts) {
      IndexQuery iq = new IndexQuery();
      // Limits the query to the caller's filter keys and to the five statuses, converted through
      // STATUS_TO_DBCODE, that isActiveForStatus can ever accept.
      iq.select(IndexOption.REGISTRATION_COUNT)
          .source()
          .context(cm)
          .range(1, Integer.MAX_VALUE)
          .active(true)
          .keys(statusesByFilterKey.keySet())
          .groupBy(Collections.singletonList(NavItem.HOME))
          .statuses(Stream.of(CourseStatus.IN_PROCESS,
                          CourseStatus.NOT_STARTED,
                          CourseStatus.SELECT_SESSION_NEEDED,
                          CourseStatus.PENDING_APPROVAL,
                          CourseStatus.WAITLISTED)
                          .map(CourseStatus.STATUS_TO_DBCODE)
                          .collect(Collectors.toList()));

      try {
         IndexReader2 esq = new IndexReader2(cm);
         Iterator iterator = esq.execute(iq.build()).rows().iterator();
         while (iterator.hasNext()) {
            IndexRow e = (IndexRow) iterator.next();
            String indexGroupByKey = e.getEntry().getKey();
            // A key with no status group yields null here, and isActiveForStatus then counts only
            // its three always-counted statuses.
            StatusGroup statusGroup = statusesByFilterKey.get(indexGroupByKey);
            if (isActiveForStatus(e.getEntry(), statusGroup)) {
               // registrationCounts must already hold a MutableInt for every key whose row passes,
               // because the result of get is incremented with no null check.
               registrationCounts.get(indexGroupByKey).increment();
            }
         }
      } catch (CoreException e1) {
         // A CoreException from building or running the query is rethrown unchecked, so callers
         // see no checked exception.
         throw new RuntimeException(e1);
      }
   }


   private static boolean isActiveForStatus(TranscriptEntry3 te, StatusGroup statusGroup) {
      CourseStatus status = te.getStatus();
      // IN_PROCESS, NOT_STARTED and SELECT_SESSION_NEEDED count whatever the status group or
      // counted flag.
      if ((CourseStatus.IN_PROCESS.equals(status)) || (CourseStatus.NOT_STARTED.equals(status)) || (
                      CourseStatus.SELECT_SESSION_NEEDED.equals(status))) {
         return true;
      }

      // PENDING_APPROVAL and WAITLISTED count only under ACTIVE_AND_PENDING_APPROVAL and only for
      // counted entries; a counted WAITLISTED entry under any other group returns false.
      if (!StatusGroup.ACTIVE_AND_PENDING_APPROVAL.equals(statusGroup)) return false;
      if (!te.isCounted()) {
         return false;
      }
      return ((CourseStatus.PENDING_APPROVAL.equals(status)) || (CourseStatus.WAITLISTED.equals(status)));
   }
}
