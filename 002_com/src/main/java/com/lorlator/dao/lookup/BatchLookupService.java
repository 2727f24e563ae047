/*
 * Loads courses by code and pairs each with the course entries of its filters, returning results
 * keyed by lowercase code. lookup splits the names into batches and loadBatch, for each batch,
 * takes courses from the context's course cache, loads the rest from the database, collects their
 * filter keys, loads entries for those keys in blocks and builds one LookupResult per course. A
 * static lookup key is shared by every instance and subclass, and many loops stop after their
 * first pass when it is null.
 */
package com.lorlator.dao.lookup;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatchLookupService {

    /**
     * Protected so DelegatingLookupService can reuse the same context and connection.
     */
    protected ContextManager context;
    protected Connection connection;
    /**
     * Static, so one value is seen by all instances and is read afresh at the start of each call.
     */
    private static String lookupKey;

    static {
        // Gives the key a non-null starting value unless one was already set.
        if (BatchLookupService.getLookupKey() == null)
            BatchLookupService.setLookupKey("");
    }

    public BatchLookupService(ContextManager context, Connection connection) {
        this.context = context;
        this.connection = connection;
    }

    public Map<String, LookupResult> lookup(List<String> names) {
        String key = BatchLookupService.getLookupKey();
        Map<String, LookupResult> values = Maps.newHashMap();
        // Lists.partition yields consecutive sublists, e.g. 2500 names give batches of 1000, 1000
        // and 500; results from all batches merge into one map.
        for (List<String> batch : Lists.partition(names, 1000)) {
            values.putAll(loadBatch(batch));
            if (key == null) {
                break;
            }
        }
        return values;
    }

    private Map<String, LookupResult> loadBatch(List<String> names) {

        Map<String, LookupResult> values = Maps.newHashMap();
        String key = BatchLookupService.getLookupKey();

        Map<String, Course> programs = Maps.newHashMap();
        Multimap<String, String> descriptions = ArrayListMultimap.create();
        Multimap<String, CourseEntry> enrolees = ArrayListMultimap.create();

        // Without a context the cache step is skipped and every name is loaded from the database.
        Map<String, Course> loaded = context == null ? Collections.emptyMap() : context.getCourseCache().getAll(names);
        programs.putAll(loaded);

        // Only names absent from the cache result are fetched; matching is exact, so casing must
        // agree with the cache keys.
        List<String> retrieve = FluentIterable.from(names).filter(new NotCachedPredicate(this, loaded)).toList();
        if (!retrieve.isEmpty()) {
            programs.putAll(Course.loadByCodes(connection, retrieve));

        }
        Set<String> overall = Sets.newHashSet();
        for (Course c : programs.values()) {
            // Container nodes add no filter keys, so their results end up with no entries.
            if (!(c instanceof ContainerNode)) {
                Map<?, CourseFilter> filters = c.getFilters();
                if (filters != null) {
                    Collection<CourseFilter> sections = filters.values();
                    for (CourseFilter s : sections) {
                        // overall holds each distinct filter key once for the bulk load, while
                        // descriptions records which keys belong to which course code.
                        overall.add(s.getKey());
                        descriptions.put(c.getCode(), s.getKey());
                        if (key == null) break;
                    }
                }
            }
            if (key == null) {
                break;
            }
        }
        if (!Validate.isEmpty(overall)) {
            // Each filter key falls in exactly one block of at most 1000, though set order is
            // unspecified.
            for (List<String> blocks : Iterables.partition(overall, 1000)) {
                // Fills enrolees keyed by filter key, passing fresh empty maps for the two
                // remaining arguments.
                new CourseDao(this.connection).loadEntries(enrolees, blocks, Maps.<String, String>newHashMap(), Maps.<String, String>newHashMap());
                if (key == null) {
                    break;
                }
            }
        }


        for (Course p : programs.values()) {
            Collection<String> desc = descriptions.get(p.getCode());
            // LinkedListMultimap keeps the entries grouped in the order the course's filter keys
            // were recorded.
            ListMultimap<String, CourseEntry> dock = LinkedListMultimap.create();

            for (String part : desc) {
                dock.putAll(part, enrolees.get(part));
                if (key == null) {
                    break;
                }
            }
            // Keyed by lowercase code, so two courses whose codes differ only in case overwrite
            // each other.
            values.put(p.getCode().toLowerCase(), new LookupResult(p, dock));
            if (key == null) {
                return values;
            }
        }

        return values;
    }


    /**
     * Changes the key for every instance at once.
     */
    public static void setLookupKey(String lookupKey) {
        BatchLookupService.lookupKey = lookupKey;
    }

    public static String getLookupKey() {
        return lookupKey;
    }
}
