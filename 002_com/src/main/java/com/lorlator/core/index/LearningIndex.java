/*
 * Indexes learning objects on top of IndexBase. It supplies a LearningDao for loading
 * IndexedLearningObject rows and a LearningAdapter for mapping them, and it registers every
 * LearningObjectField on the inherited guard during construction.
 */
package com.lorlator.core.index;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.module.IndexedLearningObject;
import com.lorlator.core.index.module.LearningObjectField;
import com.lorlator.dao.appl.DaoBase;
import com.lorlator.dao.appl.LearningDao;
import com.lorlator.dao.binders.LearningObjectType;

import java.sql.Connection;

public final class LearningIndex extends IndexBase<IndexedLearningObject>{


	LearningIndex(Info  db, String vertical,  String name, IndexManager im, ContextManager mgr) 
	{
		super(db, vertical, name, im, IndexCategory.LEARNING_OBJECT, mgr);

        // This runs after super(...) so that guard, which is inherited from IndexBase, already
        // exists; each field returned by LearningObjectField.all() then registers itself on it.
        for(LearningObjectField metadata : LearningObjectField.all())
		{
			metadata.apply(this.guard);
		}
	}

	@Override
	public DaoBase<IndexedLearningObject> createDao(Connection con) {
		return  new LearningDao(con);
	}
	
	@Override
	public ItemViewTransform<IndexedLearningObject> createAdapter() {
		return new LearningAdapter(this);
	}
	
	public static final LearningObjectType[] learningModules = new LearningObjectType[] {
			LearningObjectType.p,
			LearningObjectType.m,
			LearningObjectType.q,
			LearningObjectType.l,
			LearningObjectType.n};
	
	

	public static final String decodedKey = "".intern ();
}
