/*
 * Fills a ReferenceResolver from the first row of a query result. extractData hands that row, the
 * stored connection and the name format to the resolver's load method and returns null, so callers
 * read the outcome from the resolver; an empty result raises an AppException whose message ends
 * with the resolver's id.
 */
package com.lorlator.appl.display2;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.SQLException;

class SingleRowExtractor implements ResultSetExtractor<Object> {
	
	final Connection connection;
	final NameFormat nameFormat;
	final ReferenceResolver owner;
	private static final String MESSAGE_PREFIX;
	
	static {
		// Decodes the prefix of the message thrown when no row is found
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final int key;
			// The key repeats every seven positions.
			switch (index % 7) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 208;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 75;
					break;
				case 4:
					key = 193;
					break;
				case 5:
					key = 50;
					break;
				default:
					key = 11;
					break;
			}
			chars[index] = (char) (chars[index] ^ (5 ^ key));
			index++;
		} while (index < chars.length);
		MESSAGE_PREFIX = new String(chars).intern();
	}
	
	SingleRowExtractor(final ReferenceResolver owner, final Connection findConnection, final NameFormat findNameFormat) {
		this.owner = owner;
		this.connection = findConnection;
		this.nameFormat = findNameFormat;
	}

	@Override
	public final Object extractData(final java.sql.ResultSet rs) throws SQLException {
		try {
			// Only the first row is read; any further rows are ignored.
			if (rs.next()) {
				owner.load(connection, rs, this.nameFormat);
			} else {
				throw new AppException(MESSAGE_PREFIX + ReferenceResolver.idOf(this.owner));
			}
		} catch (final SQLException e) {
			// wrap returns its argument, so the original SQLException propagates unchanged.
			throw wrap(e);
		}
		return null;
	}
	
	private static SQLException wrap(final SQLException e) {
		return e;
	}
	
}
