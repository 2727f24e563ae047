/*
 * Base for the per-field mappers of learning modules. Each subclass writes one part of a
 * LearningModuleIndexItem into a Lucene Document and a SolrInputDocument, reads it back into a
 * ModuleResult, and may add search criteria. A static guard array is shared by every mapper and
 * read by the index item and criteria classes.
 */
package com.lorlator.core.index.module.learningmodule;

import com.google.common.collect.Multimap;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.core.index.FieldIndexerBase;
import com.lorlator.core.index.query.criteria.FieldCriterion;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public abstract class LearningModuleFieldMapper extends
FieldIndexerBase<ModuleField, LearningModuleIndexItem, ModuleResult> {
  @Override
  public abstract void addToDocument(LearningModuleIndexItem source, Document doc);

  @Override
  public abstract void addToSolrDocument(LearningModuleIndexItem source, SolrInputDocument doc);

  public abstract void readFields(ModuleResult result, RecordPopulator<ModuleField, ModuleResult> populator);

  /**
   * The default adds nothing; InstructorFieldMapper overrides it.
   */
  public void addCriteria(LearningModuleSearchCriteria criteria, Multimap<Occur, FieldCriterion> must) {
    // do nothing
  }

  public boolean allowsEmpty() {
    return false;
  }

  /**
   * Set to a fresh four-element array when the class loads, and replaced through setGuard. Because
   * it is static, one change reaches every mapper at once.
   */
  private static int[] guard;

  static {
    if (getGuard() == null)
      setGuard(new int[4]);
  }

  public static void setGuard(int[] guard) {
    LearningModuleFieldMapper.guard = guard;
  }

  public static int[] getGuard() {
    return guard;
  }

}
