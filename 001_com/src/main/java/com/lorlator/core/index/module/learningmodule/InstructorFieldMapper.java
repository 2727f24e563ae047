/*
 * Writes a learning module's instructor ids into Lucene and Solr documents, and turns the
 * instructor ids held in search criteria into a field criterion. Both write paths add one
 * INSTRUCTOR_IDS value per id, so a module with ids {a, b} gets two values under the same field.
 * Nothing is read back into results.
 */
package com.lorlator.core.index.module.learningmodule;

import com.google.common.collect.Multimap;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.core.index.query.criteria.FieldCriterion;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class InstructorFieldMapper extends LearningModuleFieldMapper {

  public InstructorFieldMapper() {
  }

  @Override
  public void addToDocument(LearningModuleIndexItem source, Document doc) {
    // An empty set adds no field at all. The loop continues past the first id only while the
    // shared guard is non-null, which it is from class load onwards unless setGuard(null) is
    // called.
    Set<String> instructorIds = source.getInstructorIds();
    int[] guard = LearningModuleFieldMapper.getGuard();
    if (!Validate.isEmpty(instructorIds))
      for (String instructorId : instructorIds) {
        doc.add(ModuleField.INSTRUCTOR_IDS.createField(instructorId));
        if (guard == null)
          break;
      }
  }

  @Override
  public void addToSolrDocument(LearningModuleIndexItem source, SolrInputDocument doc) {
    Set<String> instructorIds = source.getInstructorIds();
    int[] guard = LearningModuleFieldMapper.getGuard();
    if (!Validate.isEmpty(instructorIds))
      for (String instructorId : instructorIds) {
        doc.addField(ModuleField.INSTRUCTOR_IDS.getFieldName(), instructorId);
        if (guard == null)
          break;
      }
  }

  @Override
  public void readFields(ModuleResult result, RecordPopulator<ModuleField, ModuleResult> populator) {

  }

  @Override
  public void addCriteria(LearningModuleSearchCriteria criteria, Multimap<Occur, FieldCriterion> must) {
    // Only the criteria object changes, and the must multimap is left untouched. An empty id set
    // adds no criterion.
    if (!Validate.isEmpty(criteria.getInstructorIds()))
      criteria.addFieldCriteria(ModuleField.INSTRUCTOR_IDS, criteria.getInstructorIds());
  }

}
