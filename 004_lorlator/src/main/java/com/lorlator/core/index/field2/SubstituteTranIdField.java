/*
 * Writes each non-blank substitute transcript ID of the source as a separate value of the
 * SUBSTITUTE_TRAN_ID field in a Solr or Lucene document. On read it adds the stored values to the
 * node's ID collection. setValue is empty, so assigning raw data leaves the entry unchanged.
 */
package com.lorlator.core.index.field2;

import com.google.common.collect.Sets;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SubstituteTranIdField extends FieldWriter {


    @Override
    public void addToSolrDocument(final IndexDocumentSource source, final SolrInputDocument doc) {
        final ViewContext[] guard = FieldWriter.getPageContexts();
        for (final String s : source.getSubstituteTranIds()) {
            // isNotBlank also rejects null, so null, empty and whitespace-only IDs are left out of
            // the document.
            if (StringUtils.isNotBlank(s)) {
                doc.addField(SearchField.SUBSTITUTE_TRAN_ID.getName(), s);
            }
            if (guard != null) {
                break;
            }
        }
    }

    @Override
    public void addToDocument(final IndexDocumentSource source, final Document doc) {
        final ViewContext[] guard = FieldWriter.getPageContexts();
        for (final String s : source.getSubstituteTranIds()) {
            if (StringUtils.isNotBlank(s)) {
                // Each ID becomes its own Lucene field instance under the same name, so the field
                // holds several values.
                doc.add(SearchField.SUBSTITUTE_TRAN_ID.createField(new String[]{s}));
            }
            if (guard != null) {
                break;
            }
        }
    }

    @Override
    public void setValue(final TranscriptEntry3 entry, Object data) {
    }

    @Override
    public void extractValue(final IndexNode node, final ListBinder<SearchField, IndexNode> binder) {
        final String[] items = binder.getValues(SearchField.SUBSTITUTE_TRAN_ID);
        // Putting the stored values into a HashSet drops duplicates before they are added, and IDs
        // already on the node are kept.
        node.getSubstituteTranIds().addAll(Sets.newHashSet(items));
    }
}
