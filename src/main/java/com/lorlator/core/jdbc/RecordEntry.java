/*
 * Plain holder of an entry's key, value, description, type and timestamp.
 */
package com.lorlator.core.jdbc;

import java.sql.Timestamp;

class RecordEntry {
	String key;
	String value;
	String description;
	String type;
	Timestamp timestamp;
}
