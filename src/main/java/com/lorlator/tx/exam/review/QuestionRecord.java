package com.lorlator.tx.exam.review;

/**
 * A question of an exam under review: its id, the id of its section, its title, its place in
 * the exam, the score reached and the highest score possible.
 */
class QuestionRecord {

    final int questionId;
    final int sectionId;
    final String title;
    final int order;
    /**
     * Scores are floats to allow partial credit, for example 1.5 of a maxScore of 2.
     */
    final float score;
    final float maxScore;

    QuestionRecord(int questionId, int sectionId, String title, int order, float score, float maxScore) {
        this.questionId = questionId;
        this.sectionId = sectionId;
        this.title = title;
        this.order = order;
        this.score = score;
        this.maxScore = maxScore;
    }
}
