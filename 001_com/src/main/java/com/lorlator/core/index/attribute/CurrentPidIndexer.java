/*
 * Indexes a user's current pid several ways, reads it back into a search record, and adds it as a
 * query criterion. A non-blank pid is written as a term, as a stored copy, as a lower-cased copy,
 * and as an unstored generated string field under a second name. getFieldName builds that second
 * name by joining the CURRENT_PID Solr name and a suffix that is fixed once when the class loads.
 * The Solr path writes the same three searchable forms without the stored copy.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.CURRENT_PID;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserQuery;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FieldKind;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.fields2.NamedFieldIndexer;
import com.lorlator.core.index.query.criteria.FieldCriterion;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class CurrentPidIndexer implements UserFieldIndexer, NamedFieldIndexer {

    /**
     * The value is built once in the static block below and shared by every instance. getFieldName
     * appends it to the CURRENT_PID Solr name.
     */
    private static final String suffix;

    static {
        // the literal is stored XOR-masked and unmasked once at class load
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 153;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 244;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 103;
                    break;
            }
            // Each character is XORed with 146 combined with a mask chosen by its position modulo
            // 7. Positions 0 and 7 therefore use the same mask.
            chars[i] = (char) (chars[i] ^ (146 ^ mask));
            i++;
        } while (i < chars.length);
        suffix = new String(chars).intern();
    }

    @Override
    public void addToDocument(User cu, Document doc) {
        // StringUtils.isNotBlank is false for null, empty and whitespace-only values. In those
        // cases nothing is added, and the toLowerCase calls below never see null.
        if (StringUtils.isNotBlank(cu.getCurrentPid())) {
            doc.add(CURRENT_PID.createTermField(cu.getCurrentPid()));
            doc.add(CURRENT_PID.createStoredField(cu.getCurrentPid()));
            // The lower-cased copy goes in its own field, giving a case-folded form to match
            // against. The no-argument toLowerCase uses the default locale.
            doc.add(CURRENT_PID.createLowerCaseField(cu.getCurrentPid().toLowerCase()));
            // This field is named by getFieldName, so it sits under the suffixed name.
            // Field.Store.NO means it can be searched but not retrieved, and the pid is kept in
            // its original case.
            doc.add(FieldKind.GENERATED_STRING_FIELD.createField(getFieldName(), CURRENT_PID.getSolrFieldNameSupplier(), Field.Store.NO, cu.getCurrentPid()));
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        if (StringUtils.isNotBlank(cu.getCurrentPid())) {
            doc.addField(CURRENT_PID.getSolrFieldName(), cu.getCurrentPid());
            // The Solr document receives the original value, the lower-cased value and the value
            // under the suffixed name, matching the three searchable Lucene fields.
            doc.addField(CURRENT_PID.getLowerCaseSolrFieldName(), cu.getCurrentPid().toLowerCase());
            doc.addField(getFieldName(), cu.getCurrentPid());
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
        // stripToEmpty trims surrounding whitespace and turns a null result into an empty string,
        // so the record gets an empty pid rather than null.
        record.setCurrentPid(StringUtils.stripToEmpty(populator.getString(CURRENT_PID)));
    }

    @Override
    public String getFieldName() {

        // The name is concatenated on each call. It must match what addToDocument and
        // addToSolrDocument use, because both call this method.
        return CURRENT_PID.getSolrFieldName() + suffix;
    }

    @Override
    public void addQueryClause(UserQuery uq, Multimap<Occur, FieldCriterion> criteria) {
        uq.addCriteria(CURRENT_PID, uq.getCurrentPid());
    }

}
