/*
 * Writes a batch of pending records through a RecordDao built from one connection and the context
 * a ContextManager supplies. save runs validate over the whole collection first, so one invalid
 * record stops the batch before any write. Otherwise each record is either updated against its
 * target ID or inserted, in the collection's iteration order. delete passes sheet IDs straight to
 * the same DAO.
 */
package com.lorlator.appl.persistence;

import com.lorlator.appl.appraisal.PendingRecord;
import com.lorlator.appl.LocalizedException;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.records.RecordDao;
import com.lorlator.util.ErrorMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecordSaver {

    /**
     * Created once per saver, so every save and delete goes through the same connection and
     * context.
     */
    final RecordDao dao;

    /**
     * Assigned once in the static initializer and used by validate as the first argument of every
     * ErrorMessage it builds.
     */
    private static final String fieldName;

    // Decodes the XOR-encoded literal when the class is loaded
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 223;
                    break;
                case 1:
                    key = 145;
                    break;
                case 2:
                    key = 235;
                    break;
                case 3:
                    key = 143;
                    break;
                case 4:
                    key = 150;
                    break;
                case 5:
                    key = 176;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (145 ^ key));
            i++;
        } while (i < chars.length);
        fieldName = new String(chars).intern();
    }

    public RecordSaver(Connection connection, ContextManager contextManager) {
        dao = new RecordDao(connection, contextManager.getContext());
    }

    public void delete(String[] sheetIds) {
        dao.delete(sheetIds);
    }

    /**
     * Nothing reaches the DAO when validation throws; an empty collection passes validation and
     * writes nothing.
     */
    public void save(Collection<PendingRecord> records) throws LocalizedException {
        validate(records);
        for (PendingRecord pendingRecord : records) {
            if (pendingRecord.isUpdate()) {
                // Pending Record. Update existing or Save new record.
                dao.update(pendingRecord,
                        pendingRecord.getTargetId());
            } else {
                dao.insert(pendingRecord);
            }
        }
    }

    /**
     * Keeps checking after the first invalid record, so the exception lists every offending sheet
     * ID. For example, three records with two invalid give one exception carrying two messages.
     */
    private void validate(Collection<PendingRecord> records) throws LocalizedException {

        // TODO Sanity test: make sure there are no duplicate sheet IDs!

        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();

        for (PendingRecord record : records) {
            if (!record.isValid()) {
                errors.add(new ErrorMessage(fieldName, record.getSheetId()));
            }
        }

        if (!errors.isEmpty()) {
            throw new LocalizedException(errors);
        }
    }

}
