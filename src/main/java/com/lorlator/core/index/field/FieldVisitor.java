package com.lorlator.core.index.field;

import com.lorlator.dao.content.JobProfileContent;

/**
 * Writes one language version of a job profile into an index document.
 */
public interface FieldVisitor {

    /**
     * Called once per language version, with the record it belongs to.
     */
    void addField(JobProfileRecord source, JobProfileContent value);
}
