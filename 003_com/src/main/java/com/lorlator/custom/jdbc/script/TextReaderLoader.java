/*
 * Passes each Reader, together with this loader, to a TemplateScriptExecutor run on the
 * JobExecutor, in the same way as the plain-text variant. The job's settings and counters are read
 * back through package-level static accessors. This variant takes the delimiter as a string and
 * keeps only its first character. It builds a TemplateReportListener and a
 * TemplateProgressListener as its listener and callback.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.appl.resource.ResourceSet;
import com.lorlator.core.ContextManager;
import com.lorlator.db.JobExecutor;
import com.lorlator.io.StreamFetcher;
import com.lorlator.cache2.ProgressCallback;
import com.lorlator.report.ReportListener;
import com.lorlator.cache2.ResponseState;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.Reader;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public final class TextReaderLoader extends StreamFetcher {
	private final JobExecutor executor;
	private final ContextManager context;
	private final ResourceSet resources;
	private final Locale locale;
	private final char delimiter;
	private final String group;
	/**
	 * Counts calls to nextCount, and each loader starts at zero.
	 */
	private       int    count       = 0;
	private       int    index       = 0;
	private final String name;

	private static final String logFormat = "".intern();

	@Override
	public final ResponseState newState() {
		return null;
	}


	private final ReportListener newSource() {
		return new TemplateReportListener(this);
	}
	private final ProgressCallback newSink() {
		return new TemplateProgressListener(this);
	}

	public TextReaderLoader (
					final JobExecutor executor,
					final ContextManager context,
					final ResourceSet r,
					final Locale locale,
					final String name,
					final String delimiter,
					final String group) {
		super();

		this.executor  = executor;
		this.context   = context;
		this.resources = r;
		this.locale    = locale;
		this.name      = name;
		// A non-blank delimiter string is reduced to its first char, so "|," stores '|' and any
		// later characters are ignored.
		this.delimiter = Validate.isBlank(delimiter) ? "".charAt(0) : delimiter.charAt(0);
		this.group     = group;
	}

	@Override
	protected final void consume (
					final Reader reader
	) {
		try {
			// Each consume call submits a new job bound to this same loader, so jobs from repeated
			// calls share its count and index.
			executor.execute(new TemplateScriptExecutor(this, reader), Optional.empty());
		}
		catch (ExecutionException e) {
		  BaseLogger.getDefaultLogger().log(
		    LogLevel.ERROR,
		    String.format(logFormat, e.getMessage()),
		    e);
		}
	}



	/**
	 * Static one-line accessors give package code read access to private fields, and setIndex and
	 * nextCount are the only paths that change state.
	 */
	static char			getDelimiter (final TextReaderLoader t) { return t.delimiter; }

		static String				getName (final TextReaderLoader t) { return t.name; }

	static ReportListener	newSource (
					final TextReaderLoader t) {
		return t.newSource();
	}

	static ProgressCallback		newSink (final TextReaderLoader t) { return t.newSink(); }

	static Locale getLocale (final TextReaderLoader t) {
		return t.locale;
	}
	static ResourceSet getResources (final TextReaderLoader t) {
		return t.resources;
	}
	static ContextManager getContext (final TextReaderLoader t) {
		return t.context;
	}
	static String		getGroup (final TextReaderLoader t) {
		return t.group;
	}
	static int			getIndex (final TextReaderLoader t) {
		return t.index;
	}

		static int			getCount (final TextReaderLoader t) {
			return t.count;
		}

			/**
			 * Returns the old value and then increments, so a count of 4 yields 4 and becomes 5.
			 */
			static int			nextCount (final TextReaderLoader t) {
				return t.count++;
			}
		/**
		 * Returns the assigned index, like an assignment expression.
		 */
		static int			setIndex (
					final TextReaderLoader t,
					final int index) {
			return t.index = index;
	}
}
