/*
 * Final, mutable record for one question row, created only through the package-private
 * constructor, with null as its ignored argument. Fields are private and reached through static
 * package-private accessors that take the holder as their first argument. Each setter returns the
 * value it assigned. GeneratorR312$1 fills every field, including question, from a single
 * result-set row.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.attributes.FrozenAttribute;

import java.sql.Timestamp;

final class GeneratorR312$QuestionDataHolder {
        private String text;
        /**
         * The column-5 hint; separate from the hint stored inside the question attribute.
         */
        private String hint;
        private String source;
        private int position;
        private String answerKey;
        /**
         * Decimal text of an integer column, "0" when that column was SQL NULL.
         */
        private String comment;
        private Timestamp updatedAt;
        private String formula;
        /**
         * FrozenAttribute built per row from the id, type, category, weighting and second hint
         * columns.
         */
        private FrozenAttribute question;

        /**
         * Sets nothing, so fields stay null or 0 until the setters run.
         */
        private GeneratorR312$QuestionDataHolder() {
        }

        // lets GeneratorR312$1 create holders through the private constructor
        GeneratorR312$QuestionDataHolder(GeneratorR312$1 ignored) {
            this();
        }

        /**
         * Returns whatever setQuestion last stored, or null on a holder that was never filled.
         */
        static FrozenAttribute getQuestion(GeneratorR312$QuestionDataHolder holder) {
            return holder.question;
        }

        static String getComment(GeneratorR312$QuestionDataHolder holder) {
            return holder.comment;
        }

        static String getText(GeneratorR312$QuestionDataHolder holder) {
            return holder.text;
        }

        static String getHint(GeneratorR312$QuestionDataHolder holder) {
            return holder.hint;
        }

        static String getSource(GeneratorR312$QuestionDataHolder holder) {
            return holder.source;
        }

        static int getPosition(GeneratorR312$QuestionDataHolder holder) {
            return holder.position;
        }

        static String getAnswerKey(GeneratorR312$QuestionDataHolder holder) {
            return holder.answerKey;
        }

        static Timestamp getUpdatedAt(GeneratorR312$QuestionDataHolder holder) {
            return holder.updatedAt;
        }

        static String getFormula(GeneratorR312$QuestionDataHolder holder) {
            return holder.formula;
        }

        /**
         * Returns the assigned value, as every setter below does, with no checks on null.
         */
        static String setText(GeneratorR312$QuestionDataHolder holder, String value){
            return holder.text = value;
        }

        static String setHint(GeneratorR312$QuestionDataHolder holder, String value){
            return holder.hint = value;
        }

        static String setSource(GeneratorR312$QuestionDataHolder holder, String value){
            return holder.source = value;
        }

        /**
         * Copied from an integer column with getInt, so SQL NULL arrives as 0.
         */
        static int setPosition(GeneratorR312$QuestionDataHolder holder, int value){
            return holder.position = value;
        }

        static String setAnswerKey(GeneratorR312$QuestionDataHolder holder, String value){
            return holder.answerKey = value;
        }

        static String setComment(GeneratorR312$QuestionDataHolder holder, String value){
            return holder.comment = value;
        }

        static Timestamp setUpdatedAt(GeneratorR312$QuestionDataHolder holder, Timestamp value){
            return holder.updatedAt = value;
        }

        static String setFormula(GeneratorR312$QuestionDataHolder holder, String value){
            return holder.formula = value;
        }

        static FrozenAttribute setQuestion(GeneratorR312$QuestionDataHolder holder, FrozenAttribute value){
            return holder.question = value;
        }
}
