package com.lorlator.core;

import com.lorlator.core.schema.SchemaInspector;
import com.lorlator.db.DataAccess;

import java.sql.Connection;

public class SequenceFactory {

    public static RequestContext create(
            Connection c, DataAccess dao,
            String name, int instance) {
        return create(c, dao, name, instance, null);
    }

    public static RequestContext create(
            Connection c, DataAccess dao,
            String name, int instance, SequencePolicy policy) {

        // If we were provided a block policy, then
        // delegate to the block-based factory.
        if (policy != null && policy.isBlockBased())
            return new SequenceAllocator(dao, name, policy)
                    . initialize();

        // Default is to operate in non-block policy
        return createWithoutPolicy(c, dao, name, instance);
    }

    /**
     * Creates a generator without a block policy after checking the schema.
     */
    private static RequestContext createWithoutPolicy(
            Connection connection, DataAccess dao,
            String name, int instance) {

        verifySchema(connection, instance);

        return new RequestContext(dao, name, instance)
                . initialize();
    }

    /**
     * Checks the schema on the given connection, failing when the
     * reported count is above one, and records the instance otherwise.
     * Does nothing without a connection.
     */
    private static void verifySchema(Connection c, int instance) {

        if (c == null) return;

        SchemaInspector i = new SchemaInspector(c);
        if (i.exists(-1)) {

            int v = i.count(-1);
            if (v > 1) {
                throw new RuntimeException(schemaMessage);
            }
            i.record(instance, -1);
        }
    }

    private static final String schemaMessage = decode("");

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
                    key = 24;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 183;
                    break;
                case 3:
                    key = 48;
                    break;
                case 4:
                    key = 106;
                    break;
                case 5:
                    key = 170;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (86 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
