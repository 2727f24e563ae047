/*
 * Binds an ad hoc competency assessment load to one Competency. createLoader hands this definition
 * to CompetencyRecords, which can reach the competency through getCompetency.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.competency.CompetencyRecords;
import com.lorlator.dao.binding.Competency;
import com.lorlator.tx.dataload.LoaderType;

public class CompetencyAssessmentLoader extends LoaderDefinition {
  private final Competency competency;

  public CompetencyAssessmentLoader(Competency competency) {
    super(LoaderType.ADHOC_COMPETENCY_ASSESSMENT_DATA_LOADER);
    this.competency = competency;
  }

  @Override
  public Loader createLoader(
      ContextManager context,
      DataLoadRequest request,
      String reason,
      ESignature2 signature) {
    // Ignores the context, request and reason, and returns a new CompetencyRecords tied to this
    // definition on every call.
    return new CompetencyRecords(this);
  }

  public Competency getCompetency() {
    return competency;
  }
}
