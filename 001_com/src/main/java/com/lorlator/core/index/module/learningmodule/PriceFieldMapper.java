/*
 * Indexes a learning module's price as text in Lucene and Solr documents and reads it back into
 * search results. Both write paths choose the value the same way: the price property's text when
 * the property is present, otherwise a default built once at class load. So each document gets one
 * PRICE value.
 */
package com.lorlator.core.index.module.learningmodule;

import com.lorlator.appl.RecordPopulator;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PriceFieldMapper extends LearningModuleFieldMapper {

  @Override
  public void addToDocument(LearningModuleIndexItem source, Document doc) {
    String price;
    // A null property falls back to the default; otherwise the property's text is turned into a
    // String with toString.
    if (source.getPrice() == null) {
      price = defaultPrice;
    } else {
      price = source.getPrice().getText().toString();
    }
    doc.add(ModuleField.PRICE.createField(price));

  }

  @Override
  public void addToSolrDocument(LearningModuleIndexItem source, SolrInputDocument doc) {
    String price;
    if (source.getPrice() == null) {
      price = defaultPrice;
    } else {
      price = source.getPrice().getText().toString();
    }
    doc.addField(ModuleField.PRICE.getFieldName(), price);

  }

  @Override
  public void readFields(ModuleResult result, RecordPopulator<ModuleField, ModuleResult> populator) {
    // Copies the stored PRICE value from the populator onto the result.
    result.setPrice(populator.getValue(ModuleField.PRICE));
  }
  
  private static final String defaultPrice;

  // decodes the obfuscated constant
  static {
      // Each position is XORed with a key picked by its index modulo 7, combined with a fixed
      // value, and the result is interned.
      char[] ech = "".toCharArray();
      int n = ech.length;
      int i = 0;
      do {
          int k;
          switch (i % 7) {
              case 0:
                  k = 183;
                  break;
              case 1:
                  k = 161;
                  break;
              case 2:
                  k = 63;
                  break;
              case 3:
                  k = 96;
                  break;
              case 4:
                  k = 92;
                  break;
              case 5:
                  k = 134;
                  break;
              default:
                  k = 148;
                  break;
          }
          ech[i] = (char) (ech[i] ^ (214 ^ k));
          i++;
      } while (i < n);
      defaultPrice = new String(ech).intern();

  }


}
