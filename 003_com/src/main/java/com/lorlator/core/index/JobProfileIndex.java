/*
 * Ties the job-profile index type to its data access and document mapping. The constructor passes
 * IndexType.JOBPROFILE and an empty hash version to IndexKeys. The two factory overrides return a
 * JobProfileDao over the caller's connection and a JobProfileDocumentMapper bound to this index.
 */
package com.lorlator.core.index;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.field.JobProfileItem;
import com.lorlator.dao.appl.RecordDao;
import com.lorlator.dao.competency.JobProfileDao;

import java.sql.Connection;
import java.util.Optional;

public class JobProfileIndex extends IndexKeys<JobProfileItem> {

    JobProfileIndex(Info info, String version, Storage storage, ContextManager ctx) {
        super(info, version, Optional.empty(), storage, IndexType.JOBPROFILE, ctx);
    }

    @Override
    public RecordDao<JobProfileItem> createDao(Connection conn) {
        return new JobProfileDao(conn);
    }

    @Override
    public DocumentMapper<JobProfileItem> createView() {
        return  new JobProfileDocumentMapper(this);
    }
}
