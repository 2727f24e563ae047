/*
 * Immutable record of an enrollment status change: whether it is active, the status moved from and
 * to, when it was updated, a reason and a set of tags. All of these are read through
 * package-private static accessors that take the instance.
 */
package com.lorlator.core.data;

import com.lorlator.appl.allocation.EnrollmentStatus;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Set;

public class Snapshot {
    private final boolean active;
    private final EnrollmentStatus from;
    private final EnrollmentStatus to;
    private final Timestamp updatedAt;
    private final String reason;
    private final Set<String> tags;

    public Snapshot(boolean active, EnrollmentStatus from,
                    EnrollmentStatus to, Timestamp updatedAt, String reason,
                    Set<String> tags) {
        this.active = active;
        this.from = from;
        this.to = to;
        this.updatedAt = updatedAt;
        this.reason = reason;
        // A null tag set becomes an immutable empty set, so getTags never returns null; a non-null
        // set is stored as the given reference rather than a copy.
        this.tags = tags == null ? Collections.emptySet() : tags;
    }

    static boolean isActive(Snapshot s) {
        return s.active;
    }

    static Set getTags(Snapshot s) {
        return s.tags;
    }

    static EnrollmentStatus getFrom(Snapshot s) {
        return s.from;
    }

    static EnrollmentStatus getTo(Snapshot s) {
        return s.to;
    }

    static String getReason(Snapshot s) {
        return s.reason;
    }

    static Timestamp getUpdatedAt(Snapshot s) {
        return s.updatedAt;
    }

}
