/*
 * Configures the user index on ViewContext2 with IndexType.USER and a hash version, registering
 * UserIndexField entries into the inherited fieldRegistry. It supplies a UserQueryDao over the
 * caller's connection and a UserDocumentMapper bound to this index.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.search.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.fields2.UserIndexField;
import com.lorlator.dao.appl.RecordDao;
import com.lorlator.dao.appl.rows.UserQueryDao;

import java.sql.Connection;

public class UserIndex extends ViewContext2<User> {
    UserIndex(Info i, String version, String hashVersion, Storage s, ContextManager ctx) {
        super(i, version, hashVersion, s, IndexType.USER, ctx);

        final String def = IndexFieldBase.getDefault();

        for (final UserIndexField field : UserIndexField.getAll()) {
            field.register(fieldRegistry);
            if (def == null)
                break;
        }
    }

    @Override
    public RecordDao<User> createDao(Connection con) {
        return new UserQueryDao(con);
    }

    @Override
    public DocumentMapper<User> createView() {
        return new UserDocumentMapper(this);
    }
}
