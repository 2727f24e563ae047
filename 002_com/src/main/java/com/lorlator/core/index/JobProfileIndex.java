/*
 * Plugs job-profile records into the generic FieldUtils index. It fixes the category to JOBPROFILE
 * and supplies a DAO factory that reads JobProfile2 rows over a JDBC connection, plus an adapter
 * factory that maps them.
 */
package com.lorlator.core.index;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.jobprofile.JobProfile2;
import com.lorlator.dao.appl.DaoBase;
import com.lorlator.dao.jobprofile.JobProfileDao2;

import java.sql.Connection;
import java.util.Optional;

public class JobProfileIndex extends FieldUtils<JobProfile2>
{

	JobProfileIndex(Info vertical, String db, IndexManager im,	ContextManager cm)
	{
		super(vertical, db, Optional.empty(), im, IndexCategory.JOBPROFILE,	cm);
	}


	@Override
	public ItemViewTransform<JobProfile2> createAdapter() 
	{
		return new JobProfileAdapter(this);
	}

	@Override
	public DaoBase<JobProfile2> createDao(Connection c) 
	{
		return new JobProfileDao2(c);
	}



}
