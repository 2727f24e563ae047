/*
 * Writes the second element of the pair that LocalizedTitle.parseNameAndNumber returns for the
 * owner value into PRICE_AMOUNT. It then parses the indexed text back into a Double price amount
 * on results.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PriceAmountIndexer extends SearchFieldModule
{
    @Override
    public void populateResult(LearningObjectSearchResult result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               LearningObject object)
    {
        String price = populator.getValue(IndexField.PRICE_AMOUNT);
        // Blank or missing text leaves priceAmount null, and text such as "12,50" makes
        // Double.parseDouble throw NumberFormatException.
        if (StringUtils.isNotBlank(price))
        {
            result.setPriceAmount(Double.parseDouble(price));
        }
    }

    @Override
    public void write(IndexedLearningObject doc, Document document)
    {
        // Unlike the currency module, there is no null check on the owner before parsing.
        document.add(IndexField.PRICE_AMOUNT.field(new String[]{LocalizedTitle.parseNameAndNumber(doc.getOwner()).second}));
    }

    @Override
    public void write(IndexedLearningObject doc, SolrInputDocument document)
    {
        document.addField(IndexField.PRICE_AMOUNT.fieldName(), LocalizedTitle.parseNameAndNumber(doc.getOwner()).second);
    }
}
