package com.lorlator.appl.advert;

import java.sql.Timestamp;
import java.util.List;

/**
 * A question as listed for lookup: its name (key), when it was stamped, its text and the
 * values read with it.
 */
public class LookupRecord {

	/**
	 * Public, mutable fields with no defaults; any of them may be null.
	 */
	public String name;
	public Timestamp timestamp;
	public String text;
	public List<String> values;
}
