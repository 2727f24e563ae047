package com.lorlator.core.index.field;

import com.lorlator.core.index.ContentWriter;
import com.lorlator.dao.binding.JobProfile2;

/**
 * Writes one field of a job profile, from one of its language bundles, into an index document.
 */
interface ProfileValueWriter extends ContentWriter<JobProfile2, JobProfileItem> {
}
