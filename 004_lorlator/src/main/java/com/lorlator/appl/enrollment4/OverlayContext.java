/*
 * Decorates another NodeContext, keeping its code and grade table but taking title, version and
 * node kind from a Query2 overlay. It carries no transcript record, and getTranscriptRecord throws
 * AssertionError, so an overlay must not reach code that reads that record, such as
 * RecordBuilder.select once attempts exist.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.Table;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.dao.progress.NodeKind;

import java.util.List;

public class OverlayContext implements NodeContext {

    private final NodeContext inner;
    private final Query2 overlay;

    public OverlayContext(NodeContext inner, Query2 overlay) {
        this.inner = inner;
        this.overlay = overlay;
    }

    @Override
    public String getCode() {
        return inner.getCode();
    }

    @Override
    public String getTitle() {
        return overlay.getTitle();
    }
    @Override
    public Table<String, String, List<CourseEnrollmentBase>> getGradeTable() {
        return inner.getGradeTable();
    }
    @Override
    public String getVersion() {
        return overlay.getVersion();
    }
    @Override
    public NodeKind getType() {
        return overlay.getType();
    }
    @Override
    public TranscriptRecord getTranscriptRecord() {
        throw new AssertionError();
    }
}
