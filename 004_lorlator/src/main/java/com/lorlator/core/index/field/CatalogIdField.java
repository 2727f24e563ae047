/*
 * Indexes the record's order number as the CATALOG_ID value, formatted by PlanPermissions, and
 * parses it back on results. It also restricts searches so that restricted users match only the
 * catalog ids the permission manager grants them for job profile catalogs.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.GroupBinder;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.scope.ScopeRules;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.comp.PlanPermissions;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class CatalogIdField extends JobProfileIndexField {

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        result.setCatalogId(PlanPermissions.parseId(binder.getValue(getField())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.CATALOG_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        // The catalog id written here is the record's order number, not a separate identifier.
        doc.add(getField().createField(formatCatalogId(document.getOrder())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        solrDoc.addField(this.getField().getName(), formatCatalogId(document.getOrder()));
    }

    /**
     * Shared formatter that gives the indexed value the text form PlanPermissions.parseId reads
     * back in bindResult.
     */
    public static String formatCatalogId(int courseCatalogId) {
        return PlanPermissions.formatId(courseCatalogId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addQueryClauses(SessionMatcher p, Multimap<Occur, QueryClause> mmap) {
        // Both checks must pass. With no user, or with a user who is not restricted, nothing is
        // added and the catalog id does not narrow the search.
        if (p.getUser() != null && ScopeRules.isRestricted(p.getUser())) {
            // The restriction is recorded on the matcher itself rather than added as a clause to
            // the multimap, so the map argument is not used here.
            p.restrict(getField(),
                    PermissionManager.getPermittedIds(ObjectType.JOB_PROFILE_CATALOG, p.getUser()));
        }
    }
}
