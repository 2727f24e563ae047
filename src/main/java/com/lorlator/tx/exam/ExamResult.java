package com.lorlator.tx.exam;

/**
 * The result of an exam as the review shows it: the title, the metadata of the result as JSON,
 * and the normalized score, null where the exam has none.
 */
public class ExamResult {

    public final String title;
    public final String metadataJson;
    /**
     * Null means the exam has no normalized score, which is not the same as a score of 0.
     */
    public final Integer normalizedScore;

    public ExamResult(String title, String metadataJson, Integer normalizedScore) {
        this.title = title;
        this.metadataJson = metadataJson;
        this.normalizedScore = normalizedScore;
    }
}
