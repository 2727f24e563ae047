/*
 * Manages job-profile language bundles through a JobProfileLanguageDao. Bundles are created
 * without a signature. Existence depends on whether JobProfileDao reports an assignment for the
 * id. Saving triggers no follow-up. Indexing reloads the profile's index data by key and sends it
 * to the search index.
 */
package com.lorlator.appl.language;

import com.lorlator.appl.search.SearchIndex;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.content.ContentService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.DataSource;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.JobProfileIndexQuery;
import com.lorlator.dao.order.JobProfileBundle;
import com.lorlator.dao.order.JobProfileKind;
import com.lorlator.dao.order.JobProfileLanguageDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

public class JobProfileLanguageManager extends LanguageManager<JobProfileBundle, JobProfileKind> {

    private final SearchIndex indexer;
    
    private final ContentService learningPathService;
    
    /**
     * The content service comes before the search index here, the reverse of the
     * CompetencyLanguageManager constructor.
     */
    public JobProfileLanguageManager(Connection connection, DataSource dataSource, PermittedObjectPool permittedObjects, ContentService learningPathService, SearchIndex indexer) {
        super(connection, dataSource, new JobProfileLanguageDao(connection), permittedObjects);
        this.indexer = indexer;
        this.learningPathService = learningPathService;
    }
    
    @Override
    protected ObjectType getEntityType() {        
        return ObjectType.JOB_PROFILE;
    }
    
    @Override
    public JobProfileBundle create(String key, String locale, String title, SignatureInfo signature, boolean resolver) {
        // The signature argument is not passed on to the bundle.
        return new JobProfileBundle(key, locale, title, resolver);
    }
    
    @Override
    public boolean exists(Connection connection, String id) {
        return new JobProfileDao(connection).hasAssignment(id);
    }
    
    @Override
    protected JobProfileKind[] enumValues() {
        return JobProfileKind.allKinds();
    }
    
    @Override
    protected void afterSave(JobProfileBundle entry, boolean hasKey) {
       
    }
    
    @Override
    protected void indexEntry(JobProfileBundle bundle, boolean update) {
        // There is no null check here, so the indexer must be set whenever an entry is indexed.
        indexer.update(IndexType.JOBPROFILE, getDataSource(), new JobProfileIndexQuery(getDataSource()).load(bundle.getKey()), true);
    }
}
