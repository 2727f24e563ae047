/*
 * Guava function that converts one AssignmentInfo into the four query parameters for a statement;
 * the first parameter is built from the session prefix and a key derived when the class loads.
 */
package com.lorlator.core.jdbc;

import com.google.common.base.Function;
import com.lorlator.appl.assignment.AssignmentInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.db.QueryParam;
import com.lorlator.util.TextUtil;

class RecordToValues implements Function<AssignmentInfo, QueryParam[]> {
	private static final String configKey;
	static {
		//
		// Decode the stored key.
		//
		char[] theChars = "".toCharArray();
		// Each character is XORed with 19 XOR a mask chosen by its index modulo 7.
		for (int i = 0; i < theChars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 123;
				break;
			case 1:
				mask = 22;
				break;
			case 2:
				mask = 62;
				break;
			case 3:
				mask = 170;
				break;
			case 4:
				mask = 61;
				break;
			case 5:
				mask = 68;
				break;
			default:
				mask = 60;
				break;
			}
			theChars[i] = (char) (theChars[i] ^ (19 ^ mask));
		}
		configKey = new String(theChars).intern();
	}

	final ContextManager session;
	final AssignmentRecordTask parent;

	RecordToValues(AssignmentRecordTask o, ContextManager cm) {
		parent = o;
		session = cm;
	}

	@Override
	public QueryParam[] apply(AssignmentInfo r) {
		String key = TextUtil.format(session.getPrefix(), configKey, 2);
		// Parameters are positional, so this order must match the statement's placeholders;
		// casting the value to Object picks that QueryParam.of overload.
		QueryParam[] out = new QueryParam[] { QueryParam.of(key), QueryParam.of(r.getKey()),
				QueryParam.of((Object) r.getValue()), QueryParam.of(r.getState()) };
		return out;
	}
}
