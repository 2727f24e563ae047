package com.lorlator.appl.cache;

import com.lorlator.appl.Enrollment;

import java.sql.Connection;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Learning module records by id, read from the database the first time each is asked for.
 */
public class EnrollmentCache {

    private final Map<String, Enrollment> records = new ConcurrentHashMap<>();

    /** The record with that id, or null where there is none. */
    public Enrollment load(Connection connection, String id) {
        Enrollment record = records.get(id);
        // A null result is not kept, so an id with no record is looked up again on each call.
        if (record == null) {
            record = Enrollment.load(connection, id);
            if (record != null) {
                records.put(id, record);
            }
        }
        return record;
    }

    public Enrollment findEnrollment(Connection connection, String id) {
        return load(connection, id);
    }

    /** The records of the ids that have one, by id. */
    public Map<String, Enrollment> loadEnrollments(Connection connection, Collection<String> ids) {
        // The result follows the order of ids. A repeated id appears once, and ids with no record
        // are left out.
        Map<String, Enrollment> result = new LinkedHashMap<>();
        for (String id : ids) {
            Enrollment record = load(connection, id);
            if (record != null) {
                result.put(id, record);
            }
        }
        return result;
    }

    public Map<String, Enrollment> loadAll(Connection connection, List<String> ids) {
        return loadEnrollments(connection, ids);
    }

    public Enrollment getEnrollment(Connection connection, String id) {
        return load(connection, id);
    }

    /** Whether the record with that id has been read. */
    public boolean isCached(String id) {
        // The null check is needed because ConcurrentHashMap throws for a null key.
        return id != null && records.containsKey(id);
    }

    /** The records of the ids that have been read, by id; reads none. */
    public Map<String, Enrollment> getCached(Collection<String> ids) {
        Map<String, Enrollment> result = new LinkedHashMap<>();
        for (String id : ids) {
            Enrollment record = id == null ? null : records.get(id);
            if (record != null) {
                result.put(id, record);
            }
        }
        return result;
    }

    /** Drops the record with that id, so that it is read again. */
    public void evict(String id) {
        records.remove(id);
    }

    /** Drops the records read, which carry the user's progress, so that they are read again for the user. */
    public void refreshUser(Connection connection, String userId) {
        // Every record is dropped, not only the given user's, because records are not kept by
        // user.
        records.clear();
    }
}
