/*
 * Returns, for each course code, whether the course is completed together with its availability
 * info. When the enrollment cache holds every requested code, the answer is built from cached
 * enrollments. Otherwise a single CourseIdMapper query answers for the whole list. lookupStatus
 * sends one code through the same path.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.availability.AvailabilityInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CourseStatusLookup
{
    public static Map<String, Pair<Boolean, AvailabilityInfo>>
    lookupStatuses(Connection con, List<String> courseCodes, ContextManager appContext)
    {
        // Only a fully cached list takes the cache path; if even one code is missing, the whole
        // list goes to the database.
        boolean cached = appContext.enrollments().allCached(courseCodes);
        return cached ? lookupStatusesByCourse(con, courseCodes, appContext) :
            new CourseIdMapper(con).lookupStatuses(courseCodes);
    }

    private static Map<String, Pair<Boolean, AvailabilityInfo>> lookupStatusesByCourse(Connection con, List<String> courseCodes, ContextManager appContext)
    {
        // Keys compare case-insensitively and come from the code the enrollment reports, so a
        // lookup with a differently cased code still finds its entry.
        Map<String, Pair<Boolean, AvailabilityInfo>> statuses = new TreeMap<String, Pair<Boolean, AvailabilityInfo>>(String.CASE_INSENSITIVE_ORDER);
        for (String courseCode : courseCodes)
        {
            Enrollment enrollment = appContext.enrollments().get(con, courseCode);
            statuses.put(enrollment.getCode(), Pair.of(enrollment.isCompleted(),
                enrollment.getAvailability().getInfo()));
        }

        return statuses;
    }

    public static Pair<Boolean, AvailabilityInfo> lookupStatus(Connection connection, String courseCode, ContextManager appContext)
    {
        Map<String, Pair<Boolean, AvailabilityInfo>> statuses = lookupStatuses(connection, Collections.singletonList(courseCode), appContext);
        // Yields null when the code has no entry in the returned map.
        return statuses.get(courseCode);
    }

}
