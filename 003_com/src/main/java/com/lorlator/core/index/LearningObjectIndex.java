/*
 * Configures the learning-object index on ViewContext2 with IndexType.LEARNING_OBJECT and a hash
 * version, then registers IndexField entries into the inherited fieldRegistry. Class-level state
 * holds the indexed LearningObjectField list in types and a string key built when the class loads.
 * The factory overrides return a LearningObjectDao over the caller's connection and a
 * LearningObjectDocumentMapper bound to this index.
 */
package com.lorlator.core.index;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.module.IndexField;
import com.lorlator.core.index.module.IndexedLearningObject;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.appl.RecordDao;
import com.lorlator.dao.binding.LearningObjectField;

import java.sql.Connection;

public final class LearningObjectIndex extends ViewContext2<IndexedLearningObject> {

    /**
     * Set in the second static block to title, description, keywords, code and objectives, in that
     * order.
     */
    public static final LearningObjectField[] types;

    public final static String key;

    // unmasks the string constant
    static {

        final char[] chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 20;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 214;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (216 ^ mask));
        }

        key = new String(chars).intern();
    }

    static {
        types = new LearningObjectField[] {
                LearningObjectField.TITLE,
                LearningObjectField.DESCRIPTION,
                LearningObjectField.KEYWORDS,
                LearningObjectField.CODE,
                LearningObjectField.OBJECTIVES
        };
    }

    LearningObjectIndex(Info i, String version, String hashVersion, Storage s, ContextManager ctx) {
        super(i, version, hashVersion, s, IndexType.LEARNING_OBJECT, ctx);

        final String def = IndexFieldBase.getDefault();

        // fieldRegistry comes from the superclass, and registration starts only after the super
        // constructor has returned.
        for (final IndexField field : IndexField.getAll()) {
            field.register(fieldRegistry);
            if (def == null)
                break;
        }
    }

    @Override
    public RecordDao<IndexedLearningObject> createDao(Connection con) {
        return new LearningObjectDao(con);
    }

    @Override
    public DocumentMapper<IndexedLearningObject> createView() {
        return new LearningObjectDocumentMapper(this);
    }
}
