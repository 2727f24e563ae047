package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.importer.ElementList;
import com.lorlator.importer.competency.AssessmentSource;
import com.lorlator.tx.comp.CompetencyRepository;
import com.lorlator.tx.dataload.DataLoadConfig;

public class CompetencyAssessmentDataLoader extends DataLoader {

	private final CompetencyRepository repository;
	
	public CompetencyAssessmentDataLoader(CompetencyRepository repository) {
		super(DataLoadConfig.ADHOC_COMPETENCY_ASSESSMENT_DATA_LOADER);	
		this.repository = repository;
	}

	@Override
	public ElementList createSource(ContextManager c, 
									DataLoadContext context, 
									String dataCollectionLabel,
									SignatureContext signatureContext
	)
	{
		return new AssessmentSource(this);
	}

	public CompetencyRepository getRepository() {
		return repository;
	}
}
