/*
 * Mutable record for one row, filled by GeneratorR314$1 through package-private static setters
 * that return the assigned value. Only getCode is a public instance getter. Every other field is
 * read through a matching static getter that takes the DTO.
 */
package com.lorlator.newreports.generators;

class GeneratorR314$RowDto {

        /**
         * Value holds text derived from the flag and amount columns, not a copied column.
         */
        private String code, title, description, note, value;
        /**
         * Column 8 read with getInt, so a SQL NULL count is 0.
         */
        private int count;

        public String getCode() {
            return code;
        }

        static String setCode(GeneratorR314$RowDto dto, String value) {
            return dto.code = value;
        }

        static String setTitle(GeneratorR314$RowDto dto, String value) {
            return dto.title = value;
        }

        static String setDescription(GeneratorR314$RowDto dto, String value) {
            return dto.description = value;
        }

        static String setNote(GeneratorR314$RowDto dto, String value) {
            return dto.note = value;
        }

        static int setCount(GeneratorR314$RowDto dto, int value) {
            return dto.count = value;
        }

        static String setValue(GeneratorR314$RowDto dto, String value) {
            return dto.value = value;
        }

        static String getTitle(GeneratorR314$RowDto dto) {
            return dto.title;
        }

        static String getDescription(GeneratorR314$RowDto dto) {
            return dto.description;
        }

        static String getNote(GeneratorR314$RowDto dto) {
            return dto.note;
        }

        static int getCount(GeneratorR314$RowDto dto) {
            return dto.count;
        }

        /**
         * Returns the text chosen by GeneratorR314$1 from the flag and amount.
         */
        static String getValue(GeneratorR314$RowDto dto) {
            return dto.value;
        }
}
