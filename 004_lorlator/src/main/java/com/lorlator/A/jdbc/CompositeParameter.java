/*
 * Groups several SqlParameter values as one RecordStatus, so a prepared statement's placeholders
 * can be filled by a single call in iteration order. toString joins each parameter's text, each
 * followed by a separator that the static block builds once.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.Pair;
import com.lorlator.util.Indexing;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Send more than one parameter at once during a prepared statement.
 */
public final class CompositeParameter implements RecordStatus {

    private final Iterable<? extends SqlParameter> params;

    /**
     * Arrays.asList wraps the array without copying it, so later writes to the array show up in
     * the next setParameters call.
     */
    CompositeParameter(final SqlParameter[] params) {
        this(Arrays.asList(params));
    }

    public CompositeParameter(final Iterable<? extends SqlParameter> params) {
        this.params = params;
    }

    @Override
    public final void setParameters(final PreparedStatement ps) throws SQLException {

        // JDBC placeholders start at 1, so zipping with a counter from 1 pairs the first parameter
        // with placeholder 1, the second with 2, and so on. The iterable is walked afresh on every
        // call.
        for (final Pair<Integer, ? extends SqlParameter> p : Indexing.zip(Indexing.countingFrom(1), this.params)) {
            p.second.setValue(ps, p.first);
        }

    }

    private static final String separator;

    // Decodes the stored separator text.
    static {
        // Each character is XORed with 84 and with a key cycled by index modulo 7, and the result
        // becomes the separator.
        final char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 208;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 234;
                    break;
                case 3:
                    key = 221;
                    break;
                case 4:
                    key = 229;
                    break;
                case 5:
                    key = 150;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ 84 ^ key);
        }
        separator = new String(chars).intern();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final SqlParameter p : CompositeParameter.this.params) {
            // The separator follows every item, the last one included, so parameters a and b
            // render as a, separator, b, separator.
            sb.append(p.toString() + separator);
        }
        return sb.toString();
    }

}
