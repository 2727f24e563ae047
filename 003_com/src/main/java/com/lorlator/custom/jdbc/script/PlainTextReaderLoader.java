/*
 * Feeds a character stream to a script job. When the stream base class passes a Reader to consume,
 * the loader wraps it, together with itself, in a PlainTemplateScriptExecutor and runs it on the
 * injected JobExecutor. The settings given at construction and two mutable counters, count and
 * index, are reachable only through package-level static accessors. Those accessors also build the
 * report listener and progress callback tied to this loader.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.appl.resource.ResourceSet;
import com.lorlator.core.ContextManager;
import com.lorlator.db.JobExecutor;
import com.lorlator.io.StreamFetcher;
import com.lorlator.cache2.ProgressCallback;
import com.lorlator.report.ReportListener;
import com.lorlator.cache2.ResponseState;
import com.lorlator.util.logging.BaseLogger;

import java.io.Reader;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class PlainTextReaderLoader extends StreamFetcher {
	private final JobExecutor				executor;
	private final ContextManager				context;
	private final ResourceSet resources;
	private final char							delimiter;
	private final String						group;
	/**
	 * Running counter that changes only through nextCount and starts at zero for each loader
	 * instance.
	 */
	private    int						count				= 0;
	/**
	 * Position that changes only through setIndex and is read back through getIndex.
	 */
	private    int						index				= 0;
	private final String						name;
	private final Locale locale;

	private static final String	logFormat;

		static {
			logFormat = "".intern();
		}

	@Override
	public ResponseState newState() {
		return null;
	}

	@Override
	protected void consume(Reader reader) {
		try {
			// The job gets this loader as well as the reader, giving it access to the loader's
			// state.
			executor.execute(
							new PlainTemplateScriptExecutor(this, reader),
							Optional.empty());
		}
		catch (ExecutionException e) {
			BaseLogger.getDefaultLogger().error(logFormat + e.getMessage());
		}
	}

	/**
	 * Each call creates a new listener bound to this loader, and nothing is cached.
	 */
	private final ReportListener newSource() {
		return new PlainTemplateReportListener(this);
					}
	private final ProgressCallback newSink() {
		return new BookingEntry(this);
				}

	/**
	 * bindExpr is stored as the loader's name and table as its group, and the delimiter is kept as
	 * the single char given.
	 */
	public PlainTextReaderLoader(
					final ContextManager						context,
					final JobExecutor							executor,
					final ResourceSet	resources,
					final String							bindExpr,
					final Locale							locale,
					final char								delimiter,
					final String							table) {
		super();
		this.context  = context;
		this.executor = executor;
		this.resources = resources;
		this.name     = bindExpr;
			this.locale   = locale;
			this.delimiter = delimiter;
		this.group     = table;
	}

	/**
	 * These static accessors give classes in this package the private fields and factory methods
	 * without widening the instance API.
	 */
	static char getDelimiter (final PlainTextReaderLoader u) {
		return u.delimiter;
	}
	static ReportListener newSource (final PlainTextReaderLoader u) {
		return u.newSource();
	}

	static ProgressCallback newSink (final PlainTextReaderLoader u) {
		return u.newSink();
	}

	static Locale getLocale (final PlainTextReaderLoader u) {
		return u.locale;
	}

	static ResourceSet getResources (final PlainTextReaderLoader u) {
		return u.resources;
	}

	static ContextManager getContext (
					final PlainTextReaderLoader u) {
		return u.context;
	}

	static String getName (
					final PlainTextReaderLoader u) {
		return u.name;
	}

	static String getGroup (
					final PlainTextReaderLoader u) {
		return u.group;
	}

	static int getIndex (
					final PlainTextReaderLoader u) {
		return u.index;
	}

	static int getCount (
					final PlainTextReaderLoader u) {
		return u.count;
	}

	/**
	 * Post-increment returns the value before counting, so with count 0 it returns 0 and leaves
	 * count at 1.
	 */
	static int nextCount (
					final PlainTextReaderLoader u) {
		return u.count++;
	}

	/**
	 * Returns the value just assigned, so a caller can set and use the index in one expression.
	 */
	static int setIndex (
					final PlainTextReaderLoader u,
					final int index) {
		return u.index = index;
	}
}
