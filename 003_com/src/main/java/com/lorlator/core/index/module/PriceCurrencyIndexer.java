/*
 * Writes the first element of the pair that LocalizedTitle.parseNameAndNumber returns for the
 * owner value into PRICE_CURRENCY, and reads the indexed currency back into the result. The price
 * amount module takes the second element of the same pair.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PriceCurrencyIndexer extends SearchFieldModule
{
    @Override
    public void populateResult(LearningObjectSearchResult result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               LearningObject bean)
    {
        result.setPriceCurrency(populator.getValue(IndexField.PRICE_CURRENCY));
    }

    @Override
    public void write(IndexedLearningObject doc, Document document)
    {
        // A null owner gives an empty currency, which is still written to both fields.
        String currency = doc.getOwner() == null ? "" : LocalizedTitle.parseNameAndNumber(doc.getOwner()).first;

        // lowercaseField receives the unchanged value here, while Solr lowercases it before
        // writing.
        document.add(IndexField.PRICE_CURRENCY.lowercaseField(currency));
        document.add(IndexField.PRICE_CURRENCY.field(new String[]{currency}));
    }

    @Override
    public void write(IndexedLearningObject doc, SolrInputDocument document)
    {
        // Solr lowercases before writing, so both Solr fields hold the same value: "Abc" is
        // written as "abc" to each.
        String currency = doc.getOwner() == null ? "" : StringUtils.lowerCase(LocalizedTitle.parseNameAndNumber(doc.getOwner()).first);

        document.addField(IndexField.PRICE_CURRENCY.lowercaseFieldName(), currency);
        document.addField(IndexField.PRICE_CURRENCY.fieldName(), currency);
    }
}
