/*
 * Context for evaluating one submodule under a parent context: code and grade table come from the
 * parent, title and version are the ChargeItem's course and session ids, the kind is always
 * NodeKind.SUBMODULE, and the transcript record is the one given at construction.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.Table;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.dao.progress.NodeKind;

import java.util.List;

public class SubmoduleContext implements NodeContext {

    private final NodeContext parent;
    private final TranscriptRecord transcriptRecord;
    private final ChargeItem module;

    public SubmoduleContext(NodeContext parent, ChargeItem module, TranscriptRecord transcriptRecord) {
        this.parent = parent;
        this.module = module;
        this.transcriptRecord = transcriptRecord;
    }

    @Override
    public String getCode() {
        return parent.getCode();
    }

    @Override
    public String getTitle() {
        return module.getCourseId();
    }

    @Override
    public Table<String, String, List<CourseEnrollmentBase>> getGradeTable() {
        return parent.getGradeTable();
    }

    @Override
    public String getVersion() {
        return module.getSessionId();
    }

    @Override
    public NodeKind getType() {
        return NodeKind.SUBMODULE;
    }

    @Override
    public TranscriptRecord getTranscriptRecord() {
        // This is null when TopLevelNode.fallbackRecords builds default submodule rows.
        return transcriptRecord;
    }
}
