/*
 * Indexes user records under the USER type through a UserDao and UserDocumentFactory, registering
 * IndexField entries into the inherited fieldRegistry at construction.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.field.IndexField;
import com.lorlator.dao.appl.IndexDao;
import com.lorlator.dao.appl.user.UserDao;

import java.sql.Connection;

public class UserIndex extends AbstractNamedIndex<UserRecord> {

	UserIndex(
		Info conf, String dir, String indexAnalyzer, AnalyzerProvider analyzer, ContextManager context) {
		super(conf, dir, indexAnalyzer, analyzer, IndexType.USER, context);
		// Each field registers before the level check. So level 0 registers only the first
		// IndexField, while any other level, such as 2, registers them all.
		int level = IndexFlags.getLevel();
		for (IndexField f : IndexField.all()) {
			f.register(fieldRegistry);
			if (level == 0) {
				break;
			}
		}
	}

	@Override
	public IndexDao<UserRecord> newDataAccess(Connection con) {
		return new UserDao(con);
	}

	@Override
	public DocumentCreator<UserRecord> newViewHelper() {
		return new UserDocumentFactory(this);
	}
}
