/*
 * Sends an input stream to the data-load service, using settings from the shared Scope.
 * importStream wraps the stream in a Content, has createReader build a DataLoadRequest, and passes
 * it to the Scope's DataLoadService with the Scope's load context and signature. createReader
 * finds the loader definition through the format name, fills extra columns from Scope parameters,
 * and adds the quote, separator, user identity and access checker. Subclasses can override the
 * protected steps to change the format, the quote or the separator.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.user.User;
import com.lorlator.io.Content;
import com.lorlator.loader.DataLoadService;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.LoaderDefinition;
import com.lorlator.tx.dataload.LoaderLookup;
import com.lorlator.util.Validate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FileImporter
{
	private static final String defaultQuote = "".intern();
	private final String formatName;
	private final Scope context;
	final DataGenerator loader;

	public FileImporter(DataGenerator sequencer, Scope context, String formatName)
	{
		this.loader = sequencer;
		this.context = context;
		this.formatName = formatName;
	}

	public void importStream(InputStream stream, String filename, Charset charset) throws IOException
	{
		ESignature signature = context.getSignature();
		Content content = new Content(filename, charset, stream);
		DataLoadRequest request = createReader(content);
		DataLoadService client = context.getDataLoadService();
		try
		{
			client.load(context.getLoadContext(), request, signature);
		}
		catch (Exception e)
		{
			// A failure from load is rethrown unchecked, wrapping the caught exception's cause
			// rather than the exception itself.
			throw new RuntimeException(e.getCause());
		}
	}

	protected LoaderDefinition createSettings()
	{
		String loaderName = LoaderLookup.forFormat(getFormatName()).getLoaderName();
		return context.getLoaderDefinition(loaderName);
	}

	protected String getFormatName()
	{
		return formatName;
	}

	protected DataLoadRequest createReader(Content content)
	{
		LoaderDefinition settings = createSettings();

		// Each column named by the definition gets one entry, valued from the Scope parameter of
		// the same name.
		final Map extraColumns = new HashMap(settings.getExtraColumns().size());
		for (final String columnName : settings.getExtraColumns())
		{
			final String value = context.getParameter(columnName);
			extraColumns.put(columnName, value);
		}
		AccessChecker accessChecker = context.getAccessChecker();
		User user = context.getUser();
		final boolean createNonExistingUsers = user.isCreateNonExistingUsers();
		final DataLoadRequest request = new DataLoadRequest(content,
			getQuote(),
			getSeparator(),
			settings,
			user.getId(),
			user.getName(),
			extraColumns,
			accessChecker,
			createNonExistingUsers);

		return request;
	}

	protected String getQuote()
	{
		String quote = context.getQuote();
		// Same fallback as getSeparator, but a blank quote falls back to the shared defaultQuote
		// constant.
		return Validate.isBlank(quote) ? defaultQuote : quote;
	}

	protected String getSeparator()
	{
		String separator = context.getSeparator();
		// A blank separator falls back to a comma, while a non-blank one such as ";" passes
		// through unchanged.
		return Validate.isBlank(separator) ? "," : separator;
	}
}
