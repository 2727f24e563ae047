package com.lorlator.appl;

import com.lorlator.appl.cache.EnrollmentCache;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Loads Enrollment records, through the cache when one is set. */
public class RecordLoader {
    
    /**
     * May be null. Single loads then go straight to the database.
     */
    final EnrollmentCache source;

    public RecordLoader(EnrollmentCache source) {
        this.source = source;
    }

    /**
     * Loads the record for the given login directly, bypassing the cache.
     * 
     * @param dbc The database connection.
     * @param login The user's login ID.
     * @return The record for that login.
     */
    public final Enrollment fetch(Connection dbc, String login) {
        return Enrollment.load(dbc,login);
    }

    /**
     * Final, so callers always route through loadWithSource, which subclasses may override.
     */
    public final Enrollment load(Connection dbc, String login) {
        return loadWithSource(dbc,login);
    }

    public Enrollment loadWithSource(Connection dbc, String login) {
        Enrollment tmp;
        if (source == null) {
            tmp = fetch(dbc,login);
        } else {
            tmp = source.load(dbc, login);
        }
        return tmp;
    }

    /**
     * Uses the cache with no null check, so a loader built without a cache throws
     * NullPointerException here.
     */
    public Map<String,Enrollment> loadAll(Connection dbc, List<String> logins) {
        return source.loadAll(dbc, logins);
    }
    
    protected Map<String,Enrollment> loadAllFromCollection(Connection dbc, Collection<String> logins) {
       // Copies the collection into a list because the cache's bulk load takes a List.
       return source.loadAll(dbc, new ArrayList<>(logins));
    }
}
