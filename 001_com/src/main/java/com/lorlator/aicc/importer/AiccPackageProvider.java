/*
 * Reads an AICC package out of an archive for each request. getSession and getStructure both go
 * through loadPackage, which scans the archive with the stored include and exclude lists and
 * strict flag, then loads it with the stored charset name. Checked AICC and I/O failures are
 * rethrown unchecked. applyEncoding puts a view built from that charset's name on the transaction.
 */
package com.lorlator.aicc.importer;

import com.lorlator.aicc.parser.course.model.AiccException;
import com.lorlator.aicc.parser.course.model.AiccFormatException;
import com.lorlator.aicc.parser.course.model.AiccPackage;
import com.lorlator.appl.course.progress.ProgressCache;
import com.lorlator.content.provider.Restriction;
import com.lorlator.content.provider.Session;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.cp.SelectAiccPackageEncodingTx;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.archive.ArchiveReader;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.List;

final class AiccPackageProvider implements Restriction
{
	AiccPackageProvider(
			final List includes, 
			final List excludes, 
			final boolean strictMode, 
			final String format)
	{
		final String[] rarray1 = AiccPackageLoader.getKeys();
		this.includes = includes;
		this.excludes = excludes;
		this.strictMode = strictMode;
		this.format = format;
		// When a view context is current, this replaces the static key array shared through
		// AiccPackageLoader with a new three-element array, so every later getKeys caller sees it.
		if (ViewContext.current() != null)
		{
			AiccPackageLoader.setKeys(new String[3]);
		}
	}


	@Override
	public final Session getSession(
			final ProgressCache cache, 
			final Timestamp now,
			final ArchiveReader reader, 
			final String courseStructTs)
	{
		return this.loadPackage(reader).createSession(cache, now, courseStructTs);
	}


	private final AiccPackage loadPackage(final ArchiveReader reader)
	{
		try
		{
			// An unknown or illegal charset name makes Charset.forName throw unchecked, so that
			// error passes through the catches below.
			return AiccPackageLoader.openPackage(reader, includes, excludes, strictMode).load(
				Charset.forName(format));
		}
		catch (final AiccException x)
		{
			throw new RuntimeException(x);
		}
		catch (final AiccFormatException x)
		{
			throw new RuntimeException(x);
		}
		catch (final IOException x)
		{
			throw new RuntimeException(x);
		}
	}


	@Override
	public final TitleAndId getStructure(final ArchiveReader reader)
	{
		return this.loadPackage(reader).getTitleAndId();
	}


	private static final long serialVersionUID = -7067072658631259839L;


	@Override
	public final void applyEncoding(final TransactionContext c)
	{
		c.setView(
				SelectAiccPackageEncodingTx.createView(c, Charset.forName(format).toString()));
	}


	final List excludes;


	/**
	 * Charset name, checked only when Charset.forName runs.
	 */
	final String format;


	final List includes;


	final boolean strictMode;
}
