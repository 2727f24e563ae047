/*
 * Carries one source row's seven column values and, when run with a connection, passes them to
 * InsertHelper.insertRecord together with the session, context, options and handler read from the
 * RowInserter that created it, plus the default auth session factory and an e-signature lookup.
 * The values are fixed at construction, so the task can be handed to a QueryExecutor and run later
 * without reading the result set again.
 */
package com.lorlator.store.rows;

 class InsertTask implements com.lorlator.db.CheckedTask<Object> {

    final int recordId;

    final String label;

    final int category;

    final String comment;

    final java.sql.Timestamp createdAt;

    final int status;

    final int version;

    /**
     * The owner's session, context, options and handler are read when perform runs, not copied
     * when the task is built.
     */
    final RowInserter owner;

    private static final String SIGNATURE_PARAM;

    static {
        // Decodes the obfuscated signature literal.
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 201;
                    break;
                case 4:
                    key = 201;
                    break;
                case 5:
                    key = 236;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (27 ^ key));
            i++;
        } while (i < chars.length);
        SIGNATURE_PARAM = new String(chars).intern();
    }

    /**
     * No checks are made here; when RowInserter builds the task, comment is an empty string rather
     * than null if column 4 was SQL NULL.
     */
    InsertTask(RowInserter owner, int recordId, String label, int category, String comment, java.sql.Timestamp createdAt, int status, int version) {
                        this.owner = owner;
            this.recordId = recordId;
            this.label = label;
            this.category = category;
            this.comment = comment;
            this.createdAt = createdAt;
            this.status = status;
            this.version = version;
    }

    @Override
    public final Object perform(java.sql.Connection connection) {
                        // Any unchecked exception from insertRecord passes straight out of
                        // perform, so the executor sees the failure for this row.
                        InsertHelper.insertRecord(connection,owner. session, recordId, label, category, comment, createdAt, status, version,owner. context,owner. options,owner. handler,com.lorlator.auth.AuthSessionFactory.DEFAULT,com.lorlator.appl.esignature.ESignatureHelper.lookup(SIGNATURE_PARAM));
                        // The task is run only for its insert, and RowInserter ignores whatever
                        // runQuery returns.
                        return null;
                    }
}
