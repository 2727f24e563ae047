/*
 * Writes a user's public activity flag as a formatted boolean term into Lucene and as a field
 * value into Solr. A missing flag is written as true on both paths.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.PUBLIC_ACTIVITY;

import com.google.common.cache.Cache;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.util.BooleanStrings;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PublicActivityIndexer implements UserFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {
        // Only a non-null flag is formatted from the user's value. Otherwise the else branch
        // supplies the formatted true.
        if (cu.getPublicActivity() != null) {
            doc.add(PUBLIC_ACTIVITY.createTermField(BooleanStrings.format(cu.getPublicActivity())));
        } else {
            // Because null falls back to true, every indexed user carries a value. A user with no
            // flag therefore matches searches for true.
            doc.add(PUBLIC_ACTIVITY.createTermField(BooleanStrings.format(true)));
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        if (cu.getPublicActivity() != null) {
            doc.addField(PUBLIC_ACTIVITY.getSolrFieldName(), BooleanStrings.format(cu.getPublicActivity()));
        } else {
            // The Solr path uses the same fallback, so the two documents agree for users with no
            // flag set.
            doc.addField(PUBLIC_ACTIVITY.getSolrFieldName(), BooleanStrings.format(true));
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
    }
}
