/*
 * Caches transcript views for one user. The transcript index comes from a supplier on the first
 * getSource call and is kept until reset. The course list is memoized once for the cache's
 * lifetime, and each built view is stored by transcript entry id. TranscriptViewBuilder builds
 * each view from the entry, the index, the courses, the connection and the cache key, so the first
 * view request also loads the index and the courses.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.lorlator.appl.catalog.course.CatalogCourse;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptView;
import com.lorlator.appl.transcript.TranscriptViewBuilder;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TranscriptCache {
    private final Map<String, TranscriptView> transcripts = new HashMap<String, TranscriptView>();
    private final Supplier<TranscriptIndex> transcriptSupplier;
    private TranscriptIndex transcript;
    private final Supplier<Collection<CatalogCourse>> courses;
    private String cacheKey;
    protected final Connection connection;

    public TranscriptCache(Supplier<TranscriptIndex> transcriptSupplier, Supplier<Collection<CatalogCourse>> allCourses, Connection connection, final String cacheKey) {
        this.transcriptSupplier = transcriptSupplier;
        // Suppliers.memoize makes the wrapped supplier run at most once, and reset does not clear
        // it.
        this.courses = Suppliers.memoize(allCourses);
        this.connection = connection;
        this.cacheKey = cacheKey;
    }

    public TranscriptView getTranscript(final TranscriptEntry3 t, final ContextManager manager) {
        // A second call with the same entry id returns the stored instance without rebuilding it,
        // until reset clears the map.
        TranscriptView custom = transcripts.get(t.getId());
        if (custom != null) {
            return custom;
        }

        custom = new TranscriptViewBuilder(t, this.getSource(), this.courses.get(), manager, this.connection, this.cacheKey).build();

        this.transcripts.put(t.getId(), custom);
        return custom;
    }

    public TranscriptView getTranscriptByKey(final String key, final ContextManager manager) {
        return this.getTranscript(this.lookupTranscript(key), manager);
    }

    public TranscriptEntry3 lookupTranscript(final String key) {
        return this.getSource().getDetail(key);
    }

    public TranscriptIndex getSource() {
        if (this.transcript == null) {
            this.transcript = this.transcriptSupplier.get();
        }

        return this.transcript;
    }

    public static TranscriptCache create(final ContextManager manager, final Connection connection, final User user) {
        // Uses database-backed suppliers; the user's id becomes the cache key handed to every view
        // builder.
        return new TranscriptCache(new TranscriptSourceSupplier(manager, connection, user), new CourseCollectionSupplier(manager, connection, user), connection,
                user.getId());
    }

    public static TranscriptCache createFromSource(final TranscriptIndex transcripts, final Collection<CatalogCourse> courses, final Connection conn, final String userId) {
        return new TranscriptCache(new FixedTranscriptSupplier(transcripts), new FixedCourseSupplier(courses), conn, userId);
    }

    public void reset(final TranscriptEntry3 entry) {
        // The entry argument is not used: every cached view and the index are dropped, so the next
        // request reloads the index through the supplier.
        this.transcripts.clear();
        this.transcript = null;
    }

    public Collection<CatalogCourse> getCourses() {
        return this.courses.get();
    }
}
