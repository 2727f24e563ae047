package com.lorlator.cache2.loaders;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.LoaderDefinition;

/**
 * How a report is rendered by the engine: the site's report configuration, the handler its values
 * are written through (none: as they are), whether it writes no output, whether it appends, whether
 * its header and footer are written, and whether its values are trimmed.
 */
public class ReportOptions extends LoaderDefinition {

	private final String reportConfig;
	private final Function<String, String> valueHandler;
	private final boolean noOutput;
	private final boolean append;
	private final boolean includeHeader;
	private final boolean includeFooter;
	private final boolean trimValues;

	public ReportOptions(String reportConfig, Function<String, String> valueHandler, boolean noOutput, boolean append,
			boolean includeHeader, boolean includeFooter, boolean trimValues) {
		// The superclass gets null; the loader below is built from these options alone.
		super(null);
		this.reportConfig = reportConfig;
		this.valueHandler = valueHandler;
		this.noOutput = noOutput;
		this.append = append;
		this.includeHeader = includeHeader;
		this.includeFooter = includeFooter;
		this.trimValues = trimValues;
	}

	@Override
	public Loader createLoader(ContextManager context, DataLoadRequest request, String reason, ESignature2 signature) {
		// Each call makes a new loader over this same options object, so every run of this
		// definition renders alike.
		return new ReportLoader(context, this);
	}

	/**
	 * The loader of one report run: the context it runs in and the options it renders with.
	 */
	static final class ReportLoader implements Loader {

		final ContextManager context;
		final ReportOptions options;

		/**
		 * Holds the options object itself, not a copy. All its fields are final, so each loader
		 * sees them as constructed.
		 */
		ReportLoader(ContextManager context, ReportOptions options) {
			this.context = context;
			this.options = options;
		}
	}
}
