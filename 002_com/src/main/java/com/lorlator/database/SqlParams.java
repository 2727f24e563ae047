/*
 * Holds an ordered sequence of query params and binds them to a prepared statement by position.
 * bind pairs each param with a counter starting at 1, matching JDBC's one-based placeholder
 * indexes, so the first param fills the first placeholder. toString concatenates each param's own
 * text followed by PARAM_SUFFIX.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.ListHelper;
import com.lorlator.util.Pair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import lombok.val;

public final class SqlParams implements Bindable {
	private final static String PARAM_SUFFIX;
    private final Iterable<? extends QueryParam> params;

	static {
		// the suffix is stored XOR-encoded
		char[] chars = "".toCharArray();
		int[] mask = { 5, 84, 232, 121, 8, 6, 54 };
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (44 ^ mask[i % 7]));
		}
		PARAM_SUFFIX = new String(chars).intern();
	}

    SqlParams(QueryParam[] ps) {
    	// Arrays.asList gives a view backed by the array, so later writes to that array show up
    	// when binding.
    	this(Arrays.asList(ps));
    }
    
    public SqlParams(Iterable<? extends QueryParam> ps) {
        // The iterable is kept, not copied, and walked on every bind and toString, so it must
        // support repeated iteration.
        this.params = ps;
    }

    @Override
    public final void bind(PreparedStatement s) throws SQLException {
        for (val p: ListHelper.zip(ListHelper.countFrom(1), this.params))
            p.second.setValue(s, p.first);
    }

    @Override
    public final String toString() {
        val sb = new StringBuilder();
        for (val param: this.params)
            sb.append(param.toString() + PARAM_SUFFIX);
        return sb.toString();
    }
}
