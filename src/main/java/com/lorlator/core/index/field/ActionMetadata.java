package com.lorlator.core.index.field;

import com.google.common.base.Function;
import com.lorlator.selection.model.JobProfileEntity;

/**
 * Builds the index record of a stored job profile.
 */
final class ActionMetadata implements Function<JobProfileEntity, JobProfileRecord> {

    @Override
    public JobProfileRecord apply(final JobProfileEntity entity) {
        // Each call makes a new record; a null entity is passed on to the constructor as is.
        return new JobProfileRecord(entity);
    }
}
