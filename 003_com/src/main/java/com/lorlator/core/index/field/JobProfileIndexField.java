/*
 * Base for the job profile index fields. Subclasses name their CIndexField and copy it into
 * results, while the query, matching, filter and highlight hooks do nothing by default. It also
 * holds two static values shared by all fields and searchers: a locale string, and an int array
 * guard. The search loops read the locale and stop after one element when it is null.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.IndexFieldBase;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.highlight.Highlighter;

public abstract class JobProfileIndexField extends IndexFieldBase<CIndexField, JobProfileItem, CIndexResult> {

    /**
     * Shared by all instances. The searchers read it before each loop, and buildQuery may
     * overwrite it with its own default.
     */
    private static String locale;

    // when set, the search loops stop after their first element
    private static int[] guard;

    /**
     * The default never matches, so a field only takes part in in-memory matching if it overrides
     * this.
     */
    public boolean matches(JobProfile2 ins, String searchTerm, Highlighter highlighter, String sortOrder) {
        return false;
    }

    public void applyToQuery(JobProfile2 jobProfile, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> recordPopulator, String sortField) {
    }

    protected abstract CIndexField getIndexField();

    public abstract void applyToResult(CIndexResult result, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> recordPopulator, JobProfile2 jobProfile);

    public void addFilters(JobProfileSearchRequest request, Multimap<Occur, QueryClause> filterFields) {
    }

    public boolean requiresHighlight() {
        return false;
    }

    public static void setLocale(String locale) {
        JobProfileIndexField.locale = locale;
    }

    public static String getLocale() {
        return locale;
    }

    static {
        // Makes the locale non-null once the class is loaded, so the search loops keep iterating
        // unless setLocale(null) is called later.
        if (getLocale() == null) {
            setLocale("");
        }
        if (getGuard() != null) {
            setGuard(new int[4]);
        }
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
