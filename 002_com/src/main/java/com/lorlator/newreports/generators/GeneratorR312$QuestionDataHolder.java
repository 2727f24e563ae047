/*
 * Holds one row of R312 question data: a Question plus level, subject, topic, category, order,
 * date, position and description. Its fields are private and are only reached through static
 * setters and getters that take the holder as their first argument. GeneratorR312$1 creates a
 * holder, fills it through the setters and returns it. The getters then hand the values back to
 * report code in the same package.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.advert.Question;

import java.sql.Timestamp;

final class GeneratorR312$QuestionDataHolder {
    /**
     * The row mapper builds this Question from the identifier, position, weight, frame and type
     * columns.
     */
    private Question question;
    private String level;
    private String subject;
    private String topic;
    private String category;
    /**
     * The order is text; the mapper fills it with the decimal form of an integer column, such as
     * "3".
     */
    private String order;
    /**
     * Null when the date column is SQL NULL, because getTimestamp returns null in that case.
     */
    private Timestamp date;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;
    private String description;

    private GeneratorR312$QuestionDataHolder() {
    }

    // lets the row mapper create instances despite the private constructor
    GeneratorR312$QuestionDataHolder(GeneratorR312$1 mapper) {
        this();
    }

    /**
     * Each setter returns the value it assigned, so a call can sit inside a larger expression.
     * Passing a null holder throws NullPointerException.
     */
    static String setLevel(GeneratorR312$QuestionDataHolder holder, String level) {
        holder.level = level;
        return level;
    }

    static String setSubject(GeneratorR312$QuestionDataHolder holder, String subject) {
        holder.subject = subject;
        return subject;
    }

    static String setTopic(GeneratorR312$QuestionDataHolder holder, String topic) {
        holder.topic = topic;
        return topic;
    }

    static int setPosition(GeneratorR312$QuestionDataHolder holder, int position) {
        holder.position = position;
        return position;
    }

    static String setCategory(GeneratorR312$QuestionDataHolder holder, String category) {
        holder.category = category;
        return category;
    }

    static String setOrder(GeneratorR312$QuestionDataHolder holder, String order) {
        holder.order = order;
        return order;
    }

    static Timestamp setDate(GeneratorR312$QuestionDataHolder holder, Timestamp date) {
        holder.date = date;
        return date;
    }

    static String setDescription(GeneratorR312$QuestionDataHolder holder, String description) {
        holder.description = description;
        return description;
    }

    static Question setQuestion(GeneratorR312$QuestionDataHolder holder, Question question) {
        holder.question = question;
        return question;
    }

    /**
     * The getters read the fields without any checks. A field that was never set comes back as
     * null, or as 0 for position.
     */
    static Question getQuestion(GeneratorR312$QuestionDataHolder holder) {
        return holder.question;
    }

    static String getOrder(GeneratorR312$QuestionDataHolder holder) {
        return holder.order;
    }

    static String getLevel(GeneratorR312$QuestionDataHolder holder) {
        return holder.level;
    }

    static String getSubject(GeneratorR312$QuestionDataHolder holder) {
        return holder.subject;
    }

    static String getTopic(GeneratorR312$QuestionDataHolder holder) {
        return holder.topic;
    }

    static int getPosition(GeneratorR312$QuestionDataHolder holder) {
        return holder.position;
    }

    static String getCategory(GeneratorR312$QuestionDataHolder holder) {
        return holder.category;
    }

    static Timestamp getDate(GeneratorR312$QuestionDataHolder holder) {
        return holder.date;
    }

    static String getDescription(GeneratorR312$QuestionDataHolder holder) {
        return holder.description;
    }
}
