/*
 * Base for the job profile index fields. Each subclass names its CourseIndex entry through
 * getField, writes record data into Lucene or Solr documents via the inherited indexer methods,
 * and binds stored values into a StudentRecord. The highlighting and query-clause hooks default to
 * doing nothing, so a subclass overrides only what it needs.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.GroupBinder;
import com.lorlator.core.index.BaseIndexer;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.highlight.Highlighter;

public abstract class JobProfileIndexField extends BaseIndexer<CourseIndex, JobProfileRecord, StudentRecord> {

    // when set, the search loops stop after their first element
    private static int[] guard;
    static {
        if (getGuard() != null) {
            setGuard(new int[4]);
        }
    }


    /**
     * Called per result. The content argument may be null, and subclasses differ in how they
     * handle that case.
     */
    public abstract void bindResult(StudentRecord model, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent ls);

    /**
     * Default of false means fields that are not highlightable report no matches.
     */
    public boolean highlight(JobProfileContent searcher, String searchQuery, Highlighter highlighter, String text) {
        return false;
    }

    public void bindHighlight(JobProfileContent content, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, String value) {
        // do nothing
    }

    /**
     * Every subclass shown returns a fixed CourseIndex constant, which all of its read and write
     * paths share.
     */
    protected abstract CourseIndex getField();

    /**
     * Default adds nothing; CatalogIdField overrides this to restrict by permitted ids.
     */
    public void addQueryClauses(SessionMatcher p, Multimap<Occur, QueryClause> mmap) {
        // do nothing
    }

    public boolean isHighlightable() {
        return false;
    }

    /**
     * @param guard the guard to set
     */
    public static void setGuard(int[] guard) {
        JobProfileIndexField.guard = guard;
    }

    /**
     * @return the guard
     */
    public static int[] getGuard() {
        return guard;
    }
}
