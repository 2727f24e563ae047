/*
 * Writes a sequence's current counter back to the database with one prepared update statement, run
 * on a connection supplied by the caller. The values are bound in a fixed order: the counter, the
 * owning context's instance number, then the sequence's shard id. The statement text must
 * therefore expect exactly those three parameters. Any SQL failure is rethrown unchecked, with the
 * original exception as its cause.
 */
package com.lorlator.core;

import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Internal task that persists the current counter value for a sequence.
 */
class SequenceUpdateTask implements CheckedConnectionTask<Void> {

    final RequestContext generator;
    final Sequence sequence;

    private static final String QUERY = decode("");

    SequenceUpdateTask(RequestContext generator, Sequence sequence) {
        this.generator = generator;
        this.sequence = sequence;
    }

    @Override
    public final Void perform(Connection c) {
        try {
            PreparedStatement s = c.prepareStatement(QUERY);
            try {
                // n is pre-incremented so the parameter indices start at 1, as JDBC requires.
                int n = 0;
                // The counter is read when it is bound, so values issued after construction are
                // included.
                s.setLong(++n, sequence.getCounter());
                s.setInt(++n, RequestContext.instanceNumber(generator));
                s.setInt(++n, sequence.shardId);
                s.executeUpdate();
            }
            finally {
                // Closing in finally releases the statement even when binding or executing fails.
                s.close();
            }
            return null;
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes an encoded string literal with a rotating XOR key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 175;
                    break;
                case 1:
                    key = 169;
                    break;
                case 2:
                    key = 214;
                    break;
                case 3:
                    key = 22;
                    break;
                case 4:
                    key = 61;
                    break;
                case 5:
                    key = 133;
                    break;
                default:
                    key = 233;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (225 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
