package com.lorlator.aicc.importer;

import com.lorlator.aicc.parser.course.model.AiccException;
import com.lorlator.aicc.parser.course.model.AiccFormatException;
import com.lorlator.aicc.parser.course.model.CourseUserMatcher;
import com.lorlator.appl.course.aicc.AiccFileScanner;
import com.lorlator.content.provider.Restriction;
import com.lorlator.util.ListHelper;
import com.lorlator.util.archive.ArchiveReader;
import com.lorlator.util.zip.ZipUtil;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public final class AiccPackageLoader
{
	private static final String	packageKey;

	
	private AiccPackageLoader()
	{
		
	}


	public static final CourseUserMatcher openPackage(
			final ArchiveReader archReader,
			final List<String> includes, 
			final List<String> excludes, 
			final boolean strictMode) throws IOException
	{
		return ListHelper.combine(AiccFileScanner.scan(archReader, includes, excludes, strictMode).values());
	}


	/**
	 * Create an import provider that reads the package with the named charset.
	 * @param format charset name used to read the package
	 */
	public static final Restriction createProvider(
			final String format, 
			final List<String> includes, 
			final List<String> excludes, 
			final boolean strictMode)
	{
		return new AiccPackageProvider(includes, excludes, strictMode, format); 
	}


	/**
	 * Load the AICC package in a given archive file with the given charset.
	 * @param f archive file
	 * @param c charset used to read the package
	 * @throws AiccException
	 * @throws AiccFormatException
	 */
	public static final void importPackage(
			final File f, 
			final Charset c, 
			final List<String> includes, 
			final List<String> excludes, 
			final boolean strictMode) throws AiccException, AiccFormatException
	{
		final String[] currentKeys = getKeys();
		final ArchiveReader r = ZipUtil.open(f);
		try
		{
			AiccPackageLoader.openPackage(r, includes, excludes, strictMode).load(c);
		}
		catch (final IOException x)
		{
			throw new RuntimeException(x);
		}
		finally
		{
			if(r != null)
			{
				r.close();
			}
		}
		if (currentKeys != null)
		{
			ViewContext.register(packageKey);
		}
	}


	public static void setKeys(final String[] keys)
	{
		AiccPackageLoader.keys = keys;
	}


	public static String[] getKeys()
	{
		return keys;
	}


	private static String[] keys = null;

	
	static
	{
		// decode the key string
		final char[] chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; i++)
		{
			chars[i] = (char) (chars[i] ^ (227 ^ ((i % 7) == 0? 240: ((i % 7)==1? 228 : ( ((i % 7)==2)? 131: ( ((i % 7)==3)? 114: ( ((i % 7)==4)? 139: ( ((i % 7)==5? 177: 247)) ))))))) ;

		}
		packageKey = new String(chars).intern();
	}

}
