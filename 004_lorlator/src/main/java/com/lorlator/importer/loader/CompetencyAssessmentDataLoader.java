/*
 * A competency assessment loader that holds a Competency repository and hands itself to each new
 * CompetencyRecords source, which can then reach the repository through getRepository.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.competency.CompetencyRecords;
import com.lorlator.dao.binding.Competency;
import com.lorlator.tx.dataload.LoaderType;

public class CompetencyAssessmentDataLoader extends DataLoader {

	private final Competency repository;
	
	public CompetencyAssessmentDataLoader(Competency repository) {
		super(LoaderType.ADHOC_COMPETENCY_ASSESSMENT_DATA_LOADER);	
		this.repository = repository;
	}

	@Override
	public Loader createSource(ContextManager c, 
									DataLoadContext context, 
									String dataCollectionLabel,
									SignatureContext signatureContext
	)
	{
		// Passes this loader rather than the repository itself, so the records source sees the
		// repository fixed at construction.
		return new CompetencyRecords(this);
	}

	public Competency getRepository() {
		return repository;
	}
}
