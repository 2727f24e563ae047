/*
 * Finds session dates for a transcript term by building enrollment sections from the transcript
 * index and catalog through DateRules, applying dates to them, and reading the result by term and
 * session code. The built sections are kept in an instance map, so later calls for a term already
 * present skip the rebuild. A rebuild replaces the map rather than merging into it.
 */
package com.lorlator.appl.q.completion;

import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.requirement.CatalogCourse;
import com.lorlator.appl.enrollment.session.DateRules;
import com.lorlator.appl.enrollment.session.Enrollment;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.progress.CompletionRecord;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

public class SessionDateResolver extends DateResolverBase {

    private ContextManager sessionContext;

    /**
     * Keyed by term. It is package visible and reassigned as a whole by loadSessionSections.
     */
    Map<String, Enrollment> sessionSections = Maps.newHashMap();

    public SessionDateResolver(QueryContext context, ContextManager manager, Connection connection) {
        super(connection, context);
        this.sessionContext = manager;
    }

    public Timestamp getSessionDate(final TranscriptIndex index,
            final Collection<CatalogCourse> catalog, String key, String term, String code) {

        // The first transcript record of the term seeds the section build.
        TranscriptRecord rec = index.getFirstRecord(term);
        loadSessionSections(index, catalog, term, rec);

        Enrollment sectionSession = sessionSections.get(term);
        if (sectionSession != null && sectionSession.getSessions() != null) {
            // Sessions are nested under the term's enrollment and keyed by code. The result is
            // null when the term, its sessions or the code is missing.
            Enrollment session = sectionSession.getSessions().get(code);
            if (session != null) {
                return session.getDate();
            }
        }

        return null;
    }

    public Timestamp loadSessionDate(final TranscriptIndex index,
            final Collection<CatalogCourse> catalog, String key, String term) {

        // The term is passed as the course key, and key selects the student whose completions are
        // searched.
        CompletionRecord cRec = findCompletedCourse(term, key, getContext());
        TranscriptRecord rec = cRec.getRecord();
        loadSessionSections(index, catalog, term, rec);

        String[] scratch = DateResolverBase.getScratchArray();

        Enrollment sectionSession = sessionSections.get(term);

        if (sectionSession != null) {
            // Returns the term-level enrollment date rather than the date of any single session.
            return sectionSession.getDate();
        }
        if (scratch == null) {
            ViewContext.setScratch(new String[2]);
        }
        return null;
    }

    public void loadSessionSections(final TranscriptIndex index, final Collection<CatalogCourse> catalog,
            String term, TranscriptRecord rec) {
        // A build replaces the whole map, so sections cached for other terms are dropped unless
        // the new build contains them.
        if (!sessionSections.containsKey(term)) {
            sessionSections = DateRules.buildSections(index, catalog, getContext().getProgramDefinition(), rec,
                    getContext().getSettings(), sessionContext, connection);

            // Dates are applied after the build, into the same map, so readers see sections that
            // already carry dates.
            DateRules.applyDates(sessionContext, null, index, getContext().getProgramDefinition(), sessionSections,
                    getContext().getSettings());
        }
    }
}
