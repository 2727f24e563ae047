/*
 * Holds one SQL statement text, built once when the class loads, and runs it on a given
 * connection, passing a source session id along to JdbcUtils.execute.
 */
package com.lorlator.appl.transcriptdelivery;

import com.lorlator.core.DataException;
import com.lorlator.util.JdbcUtils;

import java.sql.Connection;

public final class StatementExecutor {

	private static final String statementText;

	static {
		// Decodes the statement text in place with a seven-step rotating key
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 0x3b;
					break;
				case 1:
					key = 0x47;
					break;
				case 2:
					key = 0xe7;
					break;
				case 3:
					key = 0xbe;
					break;
				case 4:
					key = 0x1c;
					break;
				case 5:
					key = 0x0c;
					break;
				default:
					key = 0xca;
			}
			chars[index] = (char) (chars[index] ^ (0x8f ^ key));
			index++;
		} while (index < chars.length);
		// Interning stores the canonical String instance for this text.
		statementText = new String(chars).intern();
	}

	/**
	 * Private constructor: the class is used only through its static method.
	 */
	private StatementExecutor() {
		super();
	}

	public static final void execute(Connection connection, final int srcSessionId) throws DataException {
		JdbcUtils.execute(connection, statementText, srcSessionId);
	}

}
