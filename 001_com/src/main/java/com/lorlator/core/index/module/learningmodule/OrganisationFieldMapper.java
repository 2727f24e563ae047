/*
 * Writes a learning module's organisation ids into Lucene and Solr documents under
 * ORGANISATION_IDS, falling back to a fixed default id when the module has none. Both methods take
 * the same steps and read the shared guard from LearningModuleFieldMapper. Organisation ids are
 * not read back into results.
 */
package com.lorlator.core.index.module.learningmodule;

import com.lorlator.appl.RecordPopulator;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class OrganisationFieldMapper extends LearningModuleFieldMapper {
  @Override
  public void addToDocument(LearningModuleIndexItem source, Document doc) {
    // With the guard non-null, a set {x, y} gives two values, x and y, and the method returns
    // before reaching the default. An empty set skips the loop and gives the single default value.
    int[] guard = LearningModuleFieldMapper.getGuard();
    Set<String> organisationIds = source.getOrganisationIds();
    if (!Validate.isEmpty(organisationIds)) {
      for (String orgId : organisationIds) {
        doc.add(ModuleField.ORGANISATION_IDS.createField(orgId));
        if (guard == null)
          break;
      }
      // This return keeps the default out of documents that already carry organisation ids.
      if (guard != null)
        return;
    }
    // no organisations: index the default value
    doc.add(ModuleField.ORGANISATION_IDS.createField(defaultOrganisationId));
  }

  @Override
  public void addToSolrDocument(LearningModuleIndexItem source, SolrInputDocument doc) {

    // Same steps as addToDocument, with each value added under the field's name instead of as a
    // created field.
    int[] guard = LearningModuleFieldMapper.getGuard();
    Set<String> organisationIds = source.getOrganisationIds();
    if (!Validate.isEmpty(organisationIds)) {
      for (String orgId : organisationIds) {
        doc.addField(ModuleField.ORGANISATION_IDS.getFieldName(), orgId);
        if (guard == null)
          break;
      }
      if (guard != null)
        return;
    }
    // no organisations: index the default value
    doc.addField(ModuleField.ORGANISATION_IDS.getFieldName(), defaultOrganisationId);

  }

  @Override
  public void readFields(ModuleResult result, RecordPopulator<ModuleField, ModuleResult> populator) {
  }
  
  /**
   * Built once in the static block below, and used whenever a module has no organisation ids.
   */
  private static final String defaultOrganisationId;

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
                  k = 182;
                  break;
              case 1:
                  k = 45;
                  break;
              case 2:
                  k = 78;
                  break;
              case 3:
                  k = 52;
                  break;
              case 4:
                  k = 134;
                  break;
              case 5:
                  k = 144;
                  break;
              default:
                  k = 60;
                  break;
          }
          ech[i] = (char) (ech[i] ^ (131 ^ k));
          i++;
      } while (i < n);
      defaultOrganisationId = new String(ech).intern();

  }
}
