package com.lorlator.core.notify;

import com.lorlator.appl.allocation.EnrollmentStatus;

import java.sql.Timestamp;
import java.util.Set;

/**
 * One session of a new active session notification, as kept in the task's JSON data: its id,
 * whether it is active, its session and module states, its time and its types.
 */
public class NotificationItem {

    /**
     * The fields mirror the members of NotificationFields of the same names: ID, ACTIVE,
     * SESSION_ID, MODULE_ID, TITLE and TYPE.
     */
    private final String id;
    private final boolean active;
    private final EnrollmentStatus sessionId;
    private final EnrollmentStatus moduleId;
    private final Timestamp title;
    private final Set<String> type;

    public NotificationItem(String id, boolean active, EnrollmentStatus sessionId, EnrollmentStatus moduleId,
            Timestamp title, Set<String> type) {
        this.id = id;
        this.active = active;
        this.sessionId = sessionId;
        this.moduleId = moduleId;
        this.title = title;
        // Kept as given, not copied, so changes to the caller's set show here.
        this.type = type;
    }

    /**
     * Static, so each can serve as a function from an item to its member.
     */
    public static String idOf(NotificationItem item) {
        return item.id;
    }

    public static boolean isActive(NotificationItem item) {
        return item.active;
    }

    public static EnrollmentStatus sessionIdOf(NotificationItem item) {
        return item.sessionId;
    }

    public static EnrollmentStatus moduleIdOf(NotificationItem item) {
        return item.moduleId;
    }

    public static Timestamp titleOf(NotificationItem item) {
        return item.title;
    }

    public static Set<String> typeOf(NotificationItem item) {
        return item.type;
    }
}
