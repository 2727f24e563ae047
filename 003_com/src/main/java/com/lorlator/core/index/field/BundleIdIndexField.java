/*
 * Maps the bundle id between job profiles and index documents. On search it copies the bundle id
 * from the loaded JobProfile2 into the result. On indexing it hands the item to writeBundles with
 * either a Lucene or a Solr value writer, so both index backends share one writing path.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class BundleIdIndexField extends JobProfileIndexField {

    public BundleIdIndexField() {
    }

    @Override
    public void applyToResult(CIndexResult result, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> recordPopulator, JobProfile2 jobProfile) {
        // A null job profile leaves the result's bundle id untouched instead of failing.
        if (null != jobProfile)
            result.setBundleId(jobProfile.getBundleId());
    }

    @Override
    protected CIndexField getIndexField() {
        return CIndexField.BUNDLE_ID;
    }

    @Override
    public void addToDocument(JobProfileItem jobProfileItem, Document document) {
        this.writeBundles(jobProfileItem, new DocumentValueWriter(this, document));
    }

    @Override
    public void addToSolrDocument(JobProfileItem jobProfileItem, SolrInputDocument document) {
        this.writeBundles(jobProfileItem, new SolrValueWriter(this, document));
    }
}
