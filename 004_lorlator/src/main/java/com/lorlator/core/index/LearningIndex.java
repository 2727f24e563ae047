/*
 * Indexes learning objects of the five BundleKey kinds in types. It reads them through a
 * LearningObjectDao on a caller-supplied connection and turns them into documents with
 * LearningDocumentFactory. Construction fixes the type to LEARNING_OBJECT and registers module
 * fields into the inherited fieldRegistry.
 */
package com.lorlator.core.index;

import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.index.module.LearningModule;
import com.lorlator.core.index.module.ModuleIndex;
import com.lorlator.dao.appl.IndexDao;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.content.BundleKey;

import java.sql.Connection;

public final class LearningIndex extends AbstractNamedIndex<LearningModule> {
	/**
	 * Computed once, when the class loads.
	 */
	public static final String label = decode("");
	public static final BundleKey[] types =
		{BundleKey.COURSE, BundleKey.MODULE, BundleKey.EXAM, BundleKey.SURVEY, BundleKey.PROGRAM};

	LearningIndex(
		Info conf, String dir, String indexAnalyzer, AnalyzerProvider analyzer, ContextManager context) {
		super(conf, dir, indexAnalyzer, analyzer, IndexType.LEARNING_OBJECT, context);
		// Each ModuleIndex registers before the mode check, so at least the first always
		// registers. With mode 0 all of them register; with any other mode, such as 1, only the
		// first does.
		int mode = IndexFlags.getMode();
		for (ModuleIndex i : ModuleIndex.all()) {
			i.register(fieldRegistry);
			if (mode != 0)
				break;
		}
	}

	@Override
	public IndexDao<LearningModule> newDataAccess(Connection con) {
		return new LearningObjectDao(con);
	}
	

	@Override
	public DocumentCreator<LearningModule> newViewHelper() {
		return new LearningDocumentFactory(this);
	}

	/**
	 * Decodes a string stored XOR-masked in the class file.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 138;
					break;
				case 1:
					key = 219;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 182;
					break;
				case 4:
					key = 100;
					break;
				case 5:
					key = 5;
					break;
				default:
					key = 35;
					break;
			}
			// Each char is XORed with its position's key, which cycles every seven characters,
			// combined with a fixed constant. Applying the same step again restores the input.
			chars[i] = (char) (chars[i] ^ (160 ^ key));
		}
		// Interning returns the pooled canonical String for the result.
		return new String(chars).intern();
	}
}
