/*
 * Plain holder for one report row, with fields left protected so code in the same package or a
 * subclass reads and writes them directly. Only description and summary have public getters;
 * everything else is reached through the fields.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.Assessment;

import java.sql.Timestamp;

class GeneratorR308$RowDto {

        protected String label;
        protected String region;
        protected String category;
        protected String unit;
        protected String tag;
        protected String status;
        protected String code;
        protected String remark;
        protected String group;
        protected String owner;

        protected String description;
        protected String summary;
        protected String stage;
        protected String name;

        protected int count;
        protected int total;

        protected int rank;
        protected int limit;

        protected double amount;

        protected Timestamp createdAt;
        /**
         * Typed as com.lorlator.appl.Assessment, a different type from the
         * com.lorlator.appl.quiz.Assessment that GeneratorR309$1 uses.
         */
        protected Assessment level;

        public String getDescription() {
            return description;
        }

        public String getSummary() {
            return summary;
        }
}
