/*
 * Writes an entry's price into Lucene and Solr documents under the PRICE attribute, and copies a
 * bound price string onto a ModuleItem when a filter item is built.
 */
package com.lorlator.core.index.module.attribute;

import com.lorlator.appl.ListBinder;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PriceField extends AttributeSearchHandler {
   private static final String fallbackValue = "";

   @Override
   public void addToDocument(IndexEntry indexEntry, Document document) {
      // When getPriceInfo() is null the fallback constant is indexed instead, so every entry gets
      // a PRICE field; the Solr method below applies the same rule.
      String value = indexEntry.getPriceInfo() == null?fallbackValue:indexEntry.getPriceInfo().getAmount().toString();
      document.add(AttributeType.PRICE.createField(new String[]{value}));
   }

   @Override
   public void addToSolrDocument(IndexEntry indexEntry, SolrInputDocument document) {
      String value = indexEntry.getPriceInfo() == null?fallbackValue:indexEntry.getPriceInfo().getAmount().toString();
      document.addField(AttributeType.PRICE.getFieldName(), value);
   }

   @Override
   public void addToFilter(ModuleItem item, ListBinder<AttributeType, ModuleItem> binder) {
      item.setPrice(binder.getValue(AttributeType.PRICE));
   }
}
