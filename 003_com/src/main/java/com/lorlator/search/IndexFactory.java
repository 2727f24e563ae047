/*
 * Static factory for empty in-memory Lucene indexes. It also holds a static options array, which
 * is null after class initialization and is read on each call to createIndex.
 */
package com.lorlator.search;

import com.lorlator.view.ViewContext;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

public final class IndexFactory
{
	private static String[] options;
	private static final String errorMessage;

	private IndexFactory() {
	}

	public static final Directory createIndex() {
		final String[] options = getOptions();
		final RAMDirectory dir = new RAMDirectory();
		try {
			final IndexWriterConfig cfg = new IndexWriterConfig(new StandardAnalyzer());
			cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			// Opening a writer in CREATE mode and closing it at once commits an empty index, so
			// readers can open the directory before any document is added.
			final IndexWriter writer = new IndexWriter(dir, cfg);
			writer.close();
		}
		catch (IOException e) {
			// Wrapped in an unchecked exception so that createIndex declares no IOException.
			throw new RuntimeException(e);
		}
		if (options != null) {
			ViewContext.report(IndexFactory.errorMessage);
		}
		return dir;
	}

	public static void setOptions(final String[] options) {
		IndexFactory.options = options;
	}

	public static String[] getOptions() {
		return IndexFactory.options;
	}

	static {
		setOptions(null);
		errorMessage = "";
	}
}
