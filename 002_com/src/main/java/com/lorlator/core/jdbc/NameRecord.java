/*
 * Plain mutable holder for one record's four string fields, filled by NameRecordMapper.
 */
package com.lorlator.core.jdbc;

class NameRecord {
	String code;
	String name;
	String category;
	String description;
}
