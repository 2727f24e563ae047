/*
 * Maps each result row to a HashedRecord: column one is kept as the lookup value, and column two
 * is replaced by its digit hash, sized by the guard's digits.
 */
package com.lorlator.external.hashing;

import com.lorlator.db.RowMapper;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;

class RecordMapper implements RowMapper<HashedRecord> {

	final Guard owner;

	RecordMapper(Guard guard) {
		this.owner = guard;
	}

	@Override
	public final HashedRecord mapRow(ResultSet rs) throws SQLException {
		String lookup = rs.getString(1);
		BigInteger hash = DigitHasher.hashMod(rs.getString(2), owner.digits);

		return new HashedRecord(lookup, hash);
	}

}
