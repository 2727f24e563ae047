/*
 * Mutable record for one row, filled by GeneratorR309$1 through package-private static setters
 * that take the DTO as their first argument. Each setter returns the value it assigned, and a
 * matching static getter reads the field back the same way. Only getName and getLanguage are
 * public instance getters. No setter validates its input, so nulls from the result set are stored
 * as given.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.language.SystemLanguage;

import java.sql.Timestamp;

class GeneratorR309$RowDto {

        private String name;
        private String code;
        private String title;
        private String type;
        /**
         * Holds localized category text produced by Assessment.localize, not the numeric code.
         */
        private String category;
        /**
         * Filled with JDBC getFloat, so a SQL NULL score arrives as 0.0 and cannot be told apart
         * from a real zero.
         */
        private float score;
        /**
         * Exam type id compared with ExamType.SUPERVISOR_ASSESSMENT.id; filled with getInt, so a
         * SQL NULL becomes 0.
         */
        private int kind;
        private String label;
        private Timestamp startDate;
        private Timestamp endDate;
        private String status;
        private String owner;
        /**
         * The supervisor, reviewer and comment fields stay null unless kind is the
         * supervisor-assessment id when the mapper runs.
         */
        private String supervisor;
        private String reviewer;
        private String comment;
        /**
         * Whatever LanguageRegistry.find returned for the language column.
         */
        private SystemLanguage language;

        public String getName() {
            return name;
        }

        public SystemLanguage getLanguage() {
            return language;
        }

        /**
         * Returns the assigned value, as every setter here does, so a call can sit inside an
         * expression.
         */
        static String setName(GeneratorR309$RowDto dto, String value) {
            return dto.name = value;
        }

        static String setCode(GeneratorR309$RowDto dto, String value) {
            return dto.code = value;
        }

        static String setTitle(GeneratorR309$RowDto dto, String value) {
            return dto.title = value;
        }

        static String setType(GeneratorR309$RowDto dto, String value) {
            return dto.type = value;
        }

        static String setCategory(GeneratorR309$RowDto dto, String value) {
            return dto.category = value;
        }

        static float setScore(GeneratorR309$RowDto dto, float value) {
            return dto.score = value;
        }

        static Timestamp setStartDate(GeneratorR309$RowDto dto, Timestamp value) {
            return dto.startDate = value;
        }

        static String setStatus(GeneratorR309$RowDto dto, String value) {
            return dto.status = value;
        }

        static String setOwner(GeneratorR309$RowDto dto, String value) {
            return dto.owner = value;
        }

        static Timestamp setEndDate(GeneratorR309$RowDto dto, Timestamp value) {
            return dto.endDate = value;
        }

        static int setKind(GeneratorR309$RowDto dto, int value) {
            return dto.kind = value;
        }

        static String setLabel(GeneratorR309$RowDto dto, String value) {
            return dto.label = value;
        }

        static SystemLanguage setLanguage(GeneratorR309$RowDto dto, SystemLanguage value) {
            return dto.language = value;
        }

        /**
         * Read by GeneratorR309$1 partway through mapping to decide whether the supervisor columns
         * are read, so it reflects only what setKind stored earlier.
         */
        static int getKind(GeneratorR309$RowDto dto) {
            return dto.kind;
        }

        static String setSupervisor(GeneratorR309$RowDto dto, String value) {
            return dto.supervisor = value;
        }

        static String setReviewer(GeneratorR309$RowDto dto, String value) {
            return dto.reviewer = value;
        }

        static String setComment(GeneratorR309$RowDto dto, String value) {
            return dto.comment = value;
        }

        static String getLabel(GeneratorR309$RowDto dto) {
            return dto.label;
        }

        static String getName(GeneratorR309$RowDto dto) {
            return dto.name;
        }

        static String getOwner(GeneratorR309$RowDto dto) {
            return dto.owner;
        }

        static String getTitle(GeneratorR309$RowDto dto) {
            return dto.title;
        }

        static String getCode(GeneratorR309$RowDto dto) {
            return dto.code;
        }

        static String getComment(GeneratorR309$RowDto dto) {
            return dto.comment;
        }

        static String getReviewer(GeneratorR309$RowDto dto) {
            return dto.reviewer;
        }

        static String getSupervisor(GeneratorR309$RowDto dto) {
            return dto.supervisor;
        }

        static String getType(GeneratorR309$RowDto dto) {
            return dto.type;
        }

        static String getStatus(GeneratorR309$RowDto dto) {
            return dto.status;
        }

        static String getCategory(GeneratorR309$RowDto dto) {
            return dto.category;
        }

        static float getScore(GeneratorR309$RowDto dto) {
            return dto.score;
        }

        static Timestamp getEndDate(GeneratorR309$RowDto dto) {
            return dto.endDate;
        }

        static Timestamp getStartDate(GeneratorR309$RowDto dto) {
            return dto.startDate;
        }
}
