/*
 * Values a parent node hands to the nodes below it: the code used for transcript and catalog
 * lookups, title, version, node kind, a two-key grade table and the transcript record under
 * evaluation.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.Table;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.dao.progress.NodeKind;

import java.util.List;

/**
 * Interface used to pass information down a graph.
 *
 */
public interface NodeContext {

    public String getCode();

    public String getTitle();

    public Table<String, String, List<CourseEnrollmentBase>> getGradeTable();

    public String getVersion();

    public NodeKind getType();

    public TranscriptRecord getTranscriptRecord();
}
