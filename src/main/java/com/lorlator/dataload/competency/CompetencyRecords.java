/*
 * Holds the one competency that a load of ad hoc assessments works on, taken from either of two
 * kinds of loader definition.
 */
package com.lorlator.dataload.competency;

import com.lorlator.dao.binding.Competency;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.loaders.CompetencyAssessmentLoader;
import com.lorlator.importer.loader.CompetencyAssessmentDataLoader;

/**
 * The loader of ad hoc assessments of one competency.
 */
public class CompetencyRecords implements Loader {
  private final Competency competency;

  public CompetencyRecords(CompetencyAssessmentLoader definition) {
    competency = definition.getCompetency();
  }

  public CompetencyRecords(CompetencyAssessmentDataLoader definition) {
    // From this kind of definition, the competency comes from getRepository.
    competency = definition.getRepository();
  }
}
