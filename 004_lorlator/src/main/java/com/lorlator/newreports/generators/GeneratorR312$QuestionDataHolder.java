package com.lorlator.newreports.generators;

import com.lorlator.appl.question.TranscriptRecord;

import java.sql.Timestamp;

final class GeneratorR312$QuestionDataHolder {
   private TranscriptRecord question;
   private String keyword;
   private String countText;
   private String hint;
   private Timestamp createdAt;
   private String label;
   private int sortOrder;
   private String comment;
   private String description;

   private GeneratorR312$QuestionDataHolder() {
   }

   static String setLabel(GeneratorR312$QuestionDataHolder holder, String label) {
      holder.label = label;
      return label;
   }

   static String setDescription(GeneratorR312$QuestionDataHolder holder, String description) {
      holder.description = description;
      return description;
   }

   static String setHint(GeneratorR312$QuestionDataHolder holder, String hint) {
      holder.hint = hint;
      return hint;
   }

   static int setSortOrder(GeneratorR312$QuestionDataHolder holder, int sortOrder) {
      holder.sortOrder = sortOrder;
      return sortOrder;
   }

   static String setKeyword(GeneratorR312$QuestionDataHolder holder, String keyword) {
      holder.keyword = keyword;
      return keyword;
   }

   static String setCountText(GeneratorR312$QuestionDataHolder holder, String countText) {
      holder.countText = countText;
      return countText;
   }

   static Timestamp setCreatedAt(GeneratorR312$QuestionDataHolder holder, Timestamp createdAt) {
      holder.createdAt = createdAt;
      return createdAt;
   }

   static String setComment(GeneratorR312$QuestionDataHolder holder, String comment) {
      holder.comment = comment;
      return comment;
   }

   static TranscriptRecord setQuestion(GeneratorR312$QuestionDataHolder holder, TranscriptRecord question) {
      holder.question = question;
      return question;
   }

   static TranscriptRecord getQuestion(GeneratorR312$QuestionDataHolder holder) {
      return holder.question;
   }

   static String getCountText(GeneratorR312$QuestionDataHolder holder) {
      return holder.countText;
   }

   static String getLabel(GeneratorR312$QuestionDataHolder holder) {
      return holder.label;
   }

   static String getDescription(GeneratorR312$QuestionDataHolder holder) {
      return holder.description;
   }

   static String getHint(GeneratorR312$QuestionDataHolder holder) {
      return holder.hint;
   }

   static int getSortOrder(GeneratorR312$QuestionDataHolder holder) {
      return holder.sortOrder;
   }

   static String getKeyword(GeneratorR312$QuestionDataHolder holder) {
      return holder.keyword;
   }

   static Timestamp getCreatedAt(GeneratorR312$QuestionDataHolder holder) {
      return holder.createdAt;
   }

   static String getComment(GeneratorR312$QuestionDataHolder holder) {
      return holder.comment;
   }

   // lets the row mapper create instances
   GeneratorR312$QuestionDataHolder(GeneratorR312$1 mapper) {
      this();
   }
}
