package com.lorlator.appl.assessment;

/**
 * The kind of an exam as an exam list shows it (ExamRecord).
 */
public final class ExamKind {
}
