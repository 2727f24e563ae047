package com.lorlator.tx.home;

import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.allocation.SelectableModule;
import com.lorlator.appl.cache.ServerCache;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.TranscriptDao;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Format to display a notice on a new course.
 */
public class CourseNoticeFormatter {

    private static final String bundleKey;

    static {
        char[] chars = ""
                .toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 190;
                    break;
                case 1:
                    mask = 208;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 218;
                    break;
                default:
                    mask = 160;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (195 ^ mask));
            index++;
        } while (index < chars.length);
        bundleKey = new String(chars).intern();
    }

    /**
     * Returns a formatted notice for the first bookable course that was not
     * noticed yet for the user, and remembers it. Else, returns
     * <code>null</code> <em>and does nothing</em>.
     * 
     * @param us the user session
     * @param con database connection
     * @param userId id of the user
     * @param resourceBundle accessor of localized messages
     * @param assignment the assignment
     * @param includeMandatory passed on to the bookable check of each course
     * @param pool the cache holding the last noticed course of each user
     * @return the notice
     */
    public static String formatNotice(final UserSession us, final Connection con,
            final String userId, final ResourceBundle resourceBundle,
            final PermissionProvider assignment,
            final boolean includeMandatory, final ServerCache pool) {
        String notice = null;
        final List courses = new TranscriptDao(con).getCourseEntries(userId);
        CourseEntry newCourse = null;
        for (final Iterator i = courses.iterator(); i.hasNext();) {
            final CourseEntry course = (CourseEntry) i.next();
            final boolean canBook = ((SelectableModule) course.getCategory()).isBookable(
                    false, includeMandatory, course.getStatus());
            if (canBook) {
                newCourse = course;
                break;
            }
        }
        if (isNewValue(newCourse, pool, userId)) {
            final Object[] args = new Object[1];
            args[0] = newCourse.getTitle();
            notice = MessageFormat.format(resourceBundle.getString(bundleKey), args);
            pool.setLastCourse(userId, newCourse.getCode());
        }
        return notice;
    }

    private static boolean isNewValue(final CourseEntry newCourse, final ServerCache pool, final String userId) {
        if (newCourse != null) {
            return pool.getLastCourse(userId) == null
                    || pool.getLastCourse(userId).equals(newCourse.getCode()) == false;
        }
        return false;
    }

}
