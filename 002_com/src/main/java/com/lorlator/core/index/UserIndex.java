/*
 * Indexes User records on IndexBase with category USER, reading them through UserDao2 and mapping
 * them with UserDocumentMapper.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.search.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.user.FieldType;
import com.lorlator.dao.appl.DaoBase;
import com.lorlator.dao.appl.user.UserDao2;

import java.sql.Connection;

public class UserIndex extends IndexBase<User>{

	UserIndex(Info db, String languageCode, String name, IndexManager im, ContextManager mgr) {
		super(db, languageCode, name, im, IndexCategory.USER, mgr);

		// Relies on guard having been set up by the superclass constructor; each FieldType from
		// FieldType.all() is registered on it.
		for(FieldType fieldType : FieldType.all())
			fieldType.apply(this.guard);
	}

	@Override
	public DaoBase<User> createDao(Connection con) {
		return new UserDao2(con);
	}
	
	@Override
	public ItemViewTransform<User> createAdapter()
	{
		return new UserDocumentMapper(this);
	}

}
