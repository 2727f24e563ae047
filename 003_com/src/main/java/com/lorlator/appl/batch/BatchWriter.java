/*
 * Validates a collection of RatingBand items and writes them through a RecordDao built from the
 * connection and the context's DAO config, and deletes records by code. saveAll runs validateAll
 * before any write, so one invalid item stops the whole batch before anything is saved. Both loops
 * read SessionContext.getGuard and handle only the first item when it is null.
 */
package com.lorlator.appl.batch;

import com.lorlator.appl.appraisal.RatingBand;
import com.lorlator.appl.MessageException;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.entries.RecordDao;
import com.lorlator.util.LocalizedMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BatchWriter {
    final RecordDao dao;
    /**
     * Message key attached to each invalid item's error, set once in the static initializer below.
     */
    private static final String keyName;

    public BatchWriter(Connection connection, ContextManager appCtx) {
        this.dao = new RecordDao(connection, appCtx.getDaoConfig());
    }

    public void deleteByIds(String[] codes) {
        this.dao.delete(codes);
    }

    public void saveAll(Collection<RatingBand> items) throws MessageException {
        String guard = SessionContext.getGuard();
        validateAll(items);

        // Example: with a guard, an item whose name is empty gets only saveWithCategory and a
        // named item gets only save; without a guard, an unnamed first item gets both calls.
        for (RatingBand item : items) {
            try {
                boolean nameEmpty = item.isNameEmpty();
                if (nameEmpty) {
                    this.dao.saveWithCategory(item, item.getCategory());
                }
                // without a guard the plain save runs as well
                if (!nameEmpty || guard == null) {
                    this.dao.save(item);
                }
            } catch (MessageException error) {
                throw wrapError(error);
            }

            if (guard == null) {
                break;
            }
        }
    }

    private void validateAll(Collection<RatingBand> items) throws MessageException {
        String guard = SessionContext.getGuard();
        // Gathers one LocalizedMessage per invalid item, carrying its code, so the thrown
        // exception reports them all together.
        List localErrors = new ArrayList<>();

        for (RatingBand item : items) {
            if (!item.isValid()) {
                localErrors.add(new LocalizedMessage(keyName, item.getCode()));
            }

            if (guard == null) {
                break;
            }
        }

        try {
            if (!localErrors.isEmpty()) {
                throw new MessageException(localErrors);
            }
        } catch (MessageException error) {
            throw wrapError(error);
        }
    }

    /**
     * Returns the same exception unchanged; both throw sites pass through here.
     */
    private static MessageException wrapError(MessageException error) {
        return error;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;

        // the decoder always handles at least the first character
        do {
            int key;
            // Picks one of seven key values by position, repeating every seven characters.
            switch (index % 7) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 129;
                    break;
                case 2:
                    key = 217;
                    break;
                case 3:
                    key = 179;
                    break;
                case 4:
                    key = 147;
                    break;
                case 5:
                    key = 85;
                    break;
                default:
                    key = 77;
            }

            // Each character is XORed with 84 XOR its positional key.
            chars[index] = (char) (chars[index] ^ (84 ^ key));
            ++index;
        } while (length > index);

        keyName = new String(chars).intern();
    }
}
