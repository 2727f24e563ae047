/*
 * Ties job-profile records into the shared index machinery: the constructor fixes the index type
 * to JOBPROFILE, newDataAccess builds a DAO over a caller-supplied connection, and newViewHelper
 * builds the document factory.
 */
package com.lorlator.core.index;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.field.JobProfileRecord;
import com.lorlator.dao.appl.IndexDao;
import com.lorlator.dao.jobprofile.JobProfileDao;

import java.sql.Connection;
import java.util.Optional;

public class JobProfileIndex extends AbstractIndex<JobProfileRecord> {

	JobProfileIndex(
		Info conf, String dir, AnalyzerProvider analyzer, ContextManager context) {
		// The third argument is an empty Optional, so this index supplies no index-specific
		// analyzer string.
		super(conf, dir, Optional.empty(), analyzer, IndexType.JOBPROFILE, context);
	}

	@Override
	public IndexDao<JobProfileRecord> newDataAccess(
			Connection con) {
		return new JobProfileDao(con);
	}

	@Override
	public DocumentCreator<JobProfileRecord> newViewHelper() {
		// Hands this index to the factory, which can then reach it.
		return new JobProfileDocumentFactory(this);
	}
}
