/*
 * Holds one mapped row for GeneratorR316. The fields are private and are written only through the
 * static set helpers, each of which stores the value into the given DTO and returns that same
 * value. Reading works through the static getters that take the DTO, and getCode and getLabel are
 * also offered as instance methods. No setter checks its input, so null strings or timestamps that
 * come from the result set are stored as they are.
 */
package com.lorlator.newreports.generators;

import java.sql.Timestamp;

/**
 * An internal DTO class for the passing of the data rows from the result set.
 *
 */
class GeneratorR316$RowDto {
	private String    code;
	private String    title;
	private Timestamp date;
	private int       count;
	private String    category;
	private String    status;
	private int       level;
	private String    remark;
	private String    label;

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Every static setter and getter dereferences dto directly, so a null dto throws
	 * NullPointerException; returning the stored value lets an assignment be used inside an
	 * expression.
	 */
	static String setCode(GeneratorR316$RowDto dto, String code) {
		dto.code = code;
		return code;
	}

	static String setTitle(GeneratorR316$RowDto dto, String title) {
		dto.title = title;
		return title;
	}

	static Timestamp setDate(GeneratorR316$RowDto dto, Timestamp date) {
		dto.date = date;
		return date;
	}

	static int setCount(GeneratorR316$RowDto dto, int count) {
		dto.count = count;
		return count;
	}

	static String setCategory(GeneratorR316$RowDto dto, String category) {
		dto.category = category;
		return category;
	}

	static String setStatus(GeneratorR316$RowDto dto, String status) {
		dto.status = status;
		return status;
	}

	static int setLevel(GeneratorR316$RowDto dto, int level) {
		dto.level = level;
		return level;
	}

	static String setLabel(GeneratorR316$RowDto dto, String label) {
		dto.label = label;
		return label;
	}

	static String setRemark(GeneratorR316$RowDto dto, String remark) {
		dto.remark = remark;
		return remark;
	}

	static String getCode(GeneratorR316$RowDto dto) {
		return dto.code;
	}

	static String getTitle(GeneratorR316$RowDto dto) {
		return dto.title;
	}

	static Timestamp getDate(GeneratorR316$RowDto dto) {
		return dto.date;
	}

	static int getCount(GeneratorR316$RowDto dto) {
		return dto.count;
	}

	static String getCategory(GeneratorR316$RowDto dto) {
		return dto.category;
	}

	static String getStatus(GeneratorR316$RowDto dto) {
		return dto.status;
	}

	static int getLevel(GeneratorR316$RowDto dto) {
		return dto.level;
	}

	static String getRemark(GeneratorR316$RowDto dto) {
		return dto.remark;
	}

	static String getLabel(GeneratorR316$RowDto dto) {
		return dto.label;
	}
}
