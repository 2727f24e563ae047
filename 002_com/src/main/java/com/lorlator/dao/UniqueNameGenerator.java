package com.lorlator.dao;

import com.lorlator.database.QueryExecutor;
import com.lorlator.graph.ParamType;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniqueNameGenerator {
	private static final String namesQuery = ds("");

	/**
	 * Decodes a string stored in encoded form.
	 */
	private static String ds(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 166;
				break;
			case 1:
				key = 214;
				break;
			case 2:
				key = 128;
				break;
			case 3:
				key = 127;
				break;
			case 4:
				key = 187;
				break;
			case 5:
				key = 145;
				break;
			default:
				key = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ (211 ^ key));
		}
		return new String(chars).intern();
	}

	/**
	 * @param name A name, presumably to change to avoid conflict.
	 * @param format The pattern for changing the name. Uses numbers for counters.
	 * For instance, foo{0}.bar could become foo2.bar.
	 * @return The input name or the newly generated names to avoid conflict.
	 */
	public static final String getUniqueName(Connection db, String name, String format, String queryArg) {
		List<String> names = QueryExecutor.queryForList(namesQuery, db, queryArg,
				ParamType.STRING);
		Set<String> existing = new HashSet<String>(names);
		if (existing.contains(name.toLowerCase())) {
			int i = 2;
			for(;;++i) {
				String newName = MessageFormat.format(format, i);
				if (!existing.contains(newName.toLowerCase()))
					return newName;
			}
		}
		return name;
	}
}
